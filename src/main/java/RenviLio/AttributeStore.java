/*
 * Adapts an AttributeSource to the AttributeItem interface. Reads go through source.getValues and
 * writes through source.setValue, and values are addressed by a one-based index. Write failures
 * are swallowed by setValue and setValues, reported as false by trySetValue, and passed on only by
 * setValueStrict and removeAttr.
 */
package RenviLio;

import java.util.HashMap;
import java.util.Vector;

public class AttributeStore extends AttributeItem
{
	AttributeSource source = null;
	public String tempName = "_dyntemp";

	public AttributeStore(AttributeSource source)
	{
		// tempName starts as "_dyntemp" but is replaced here by the source's name, which
		// appendAttr puts into its error message.
		this.source = source;tempName = source.getName();
	}
       
	/**
	 * Takes a zero-based index. A negative index means no index was given and is accepted only
	 * when the source holds at most one value. Returns null when the source has no values for the
	 * name or the index is past the end, for example index 5 with two stored values.
	 */
	private Object getAttrValueAt(String name, int index) throws RsbException 
	{
		Vector values = source.getValues(name);
		
		if(values == null){
			return null;
		}
		if(values.size() > 1 && index<0)
		{
			throw new RsbException("rsb:item", "More than one value is available for the attribute '" +
					name + "'. Please be explicit by using a name of the form attrname#1.");
		}

		if(index<0){
			index = 0;
		}

		return index < values.size()? values.get(index) : null;
	}

	@Override
        public String getValueAt(final String name, boolean withFilter,
                final int index) throws RsbException 
	{
		if(index <= 0){
			throw new RsbException("rsb:item",
        			   "Attribute value index cannot be 0. Attribute value index start from 1.");
		}

		// Converts the public one-based index to zero-based, so index 2 becomes 1 and reads the
		// second stored value.
		int cIndex = index - 1;
		Object obj = getAttrValueAt(name, cIndex);

		return obj == null? null : obj.toString();
	}

	@Override
	public int countValues(final String name, boolean withFilter) throws RsbException{
		Vector l = source.getValues(name);
		return l == null? 0: l.size();
	}

	@Override
	public String getValue(String name, boolean filterEnabled) throws RsbException {
		return getValueAt(name, filterEnabled, 1);
	}
	
	@Override
	public Vector getValues(String name, boolean filterEnabled) {
		try {
			return source.getValues(name);
		} catch (RsbException e) {
			return null;
		}
	}

	@Override
	public void setValues(final String name, final Vector values){
		if(values != null && values.size() > 0){
			try
			{
				// Only the first element is stored, cast to String. Later elements are dropped and
				// any error from the source is ignored.
				source.setValue(name, (String)values.elementAt(0));
			}
			catch (RsbException ex)
			{
			}
		}
	}

	@Override
	public void setValue(String name, String value){
		try
		{
			source.setValue(name, value);
		}
		catch (RsbException ex)
		{
		}
	}

	@Override
	public Vector listNames(String filter, boolean filterEnabled) {
		if(filter == null){
			filter = "*";
		}
		String[] names = source.getNames();
		Vector result = new Vector();
		// A null names array leaves the result empty. A null filter was already replaced by "*"
		// above, so every name matches.
		for(int i=0;names != null && i<names.length;i++){
			String name = names[i];
			if(TextMatcher.matches(name, filter)){
				result.add(name);
			}
		}

		return result;
	}

	@Override
	public void clearValue(String filter, String val) 
	{
	}

	@Override
	public void resetValue(String filter, String val) {
	}

	@Override
	public boolean trySetValue(String name, String value) {
		try {
			source.setValue(name, value);
			return true;
		} catch (RsbException ex) {
			return false;
		}
	}

	@Override
	public void setValueStrict(String name, String value) throws RsbException {
		source.setValue(name, value);
	}

	@Override
	public void appendAttr(String name, String value) throws RsbException {
		throw new RsbException("rsb:item", "appendAttr operation is not supported by "
				+ tempName);
	}

	@Override
	public String getAttrOrNull(String name) {
		return null;
	}

	@Override
	public void removeAttr(String name) throws RsbException {
		source.setValue(name, null);
	}

	@Override
	public HashMap getAllAttributes() {
		return new HashMap();
	}
}
