/*
 * Wraps a RecordSerializer and relays every serializer event it receives to an optional listener.
 * The constructor creates the serializer with this adapter as its event sink and applies a fixed
 * set of defaults while the serializer's initializing flag is set. serialize then runs the
 * configured serializer on one record string.
 */
package RenviLio;

public class SerializerAdapter implements SerializerEvents {
	private RecordSerializer writer = null;
  private SerializerListener listener = null;

	public SerializerAdapter() {
		this(null);
	}
	
	public SerializerAdapter(SerializerListener listener) {
		this(listener, null);
	}
	
  public SerializerAdapter(SerializerListener listener, Object holder) {
    this.listener = listener;
		try
		{
			// The holder argument falls back to this adapter when none is given, as with both
			// shorter constructors.
			this.writer = new RecordSerializer(this, (holder == null ? this : holder));
	    // initializing is true only during the setter calls below and is cleared after the try
	    // block.
	    this.writer.initializing = true;
	    this.writer.setValidating(false);
	    this.writer.setVersion("1.0");
	    this.writer.setEncoding("");
	    this.writer.setNamespace("");
	    this.writer.setIncludeDeclaration(true);
	    this.writer.setRootElement("");
	    this.writer.setRowElement("");
	    this.writer.setSchema("");
	    this.writer.setInputBytes(new byte[0]);
	    this.writer.setInputFile("");
	    this.writer.setFormat(0);
	    this.writer.setMaxDepth(3);
	    this.writer.setTimeout(60);
	    this.writer.setFilter("");
		}
		catch (SerializerException e)
		{
		}
    this.writer.initializing = false;
  }
  
  public String serialize(String rec)
	{
		String result = null;
		try
		{
			result = writer.serialize(rec);
		}
		catch (SerializerException e)
		{
			// Wraps the checked SerializerException in SerializerRuntimeException, so serialize
			// declares no exception.
			throw new SerializerRuntimeException(e);
		}
		return result;
  }

	@Override
	public void onObject(String objectTag, int length, String text)
	{
		// With no listener, as the no-argument constructor gives, the event is dropped. Each
		// callback below follows the same rule.
		if(this.listener != null)
		{
			listener.onObject(objectTag,length,text);
		}
	}
	@Override
	public void onProperty(String propertyName, String type, boolean isInstantiated, long length, String cdata)
	{
		if(this.listener != null)
		{
			listener.onProperty(propertyName, type,isInstantiated, length, cdata);
		}
	}
	@Override
	public void onStartRow(int rowNumber)
	{
		if(this.listener != null)
		{
			listener.onStartRow(rowNumber);
		}
	}
	@Override
	public void onRowSchema(int rowNumber, String schema)
	{
		if(this.listener != null)
		{
			listener.onRowSchema(rowNumber, schema);
		}
	}
	@Override
	public void onNamespace(String namespaceURI, byte[] schema)
	{
		if(this.listener != null)
		{
			listener.onNamespace(namespaceURI, schema);
		}
	}
	@Override
	public void onRowComplete(int rowNumber, String schema)
	{
		if(this.listener != null)
		{
			listener.onRowComplete(rowNumber, schema);
		}
	}
	@Override
	public void onData(byte[] buffer, String property, String type, String cdata, boolean[] isAtomic)
	{
		if(this.listener != null)
		{
			listener.onData(buffer, property, type, cdata, isAtomic);
		}
	}
	@Override
	public void onCData(String cdata)
	{
		if(this.listener != null)
		{
			listener.onCData(cdata);
		}
	}
	@Override
	public void onEndRow(int rowNumber)
	{
		if(this.listener != null)
		{
			listener.onEndRow(rowNumber);
		}
	}
	@Override
	public void onLiteral(int literalType, long offset, int sign, byte[] tempBytes)
	{
		if(this.listener != null)
		{
			listener.onLiteral(literalType, offset, sign, tempBytes);
		}
	}
}
