/*
 * Holds one mutable set of response fields: two flags, an elapsed count and eight text values,
 * each text value in its own ConfigValue holder. The constructor calls reset, so a new object
 * starts disabled and ready, with zero elapsed and every holder cleared.
 */
package RenviLio;

public class ResponseState implements Cloneable
{
	private boolean
		enabled;
	/**
	 * Each holder is created once with the object. The setters and reset change its contents and
	 * never replace the reference; only clone puts new holders on the copy.
	 */
	private ConfigValue
		name=new ConfigValue();

	private ConfigValue
		value=new ConfigValue();

	private boolean
		ready;
	private ConfigValue
		type = new ConfigValue();

	private ConfigValue
		format = new ConfigValue();

	private ConfigValue
		pattern = new ConfigValue();

	private long
		elapsed;
	private ConfigValue
		label = new ConfigValue();

	private ConfigValue
		tag = new ConfigValue();

	private ConfigValue
		comment = new ConfigValue();

	
	public ResponseState()
	{
		reset();
	}
	
	public void reset()
	{
		this.enabled = false;
		// Ready starts true while enabled starts false, so a reset object counts as ready but not
		// enabled.
		this.ready = true;
		this.elapsed = 0;
		
		this.name.clear();
		this.value.clear();
		this.type.clear();
		this.format.clear();
		this.pattern.clear();
		this.label.clear();
		this.tag.clear();
		this.comment.clear();
	}
	

	public boolean isEnabled()
	{
		return enabled;
	}

	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	
	public String getName()
	{
		return name.get();
	}

	
	public void setName(String name)
	{
		this.name.set(name);
	}

	
	public String getValue()
	{
		return value.get();
	}

	
	public void setValue(String value)
	{
		this.value.set(value);
	}

	
	public boolean isReady()
	{
		return ready;
	}

	
	public void setReady(boolean ready)
	{
		this.ready = ready;
	}

	
	public String getType()
	{
		return type.get();
	}

	
	public void setType(String type)
	{
		this.type.set(type);
	}

	
	public String getFormat()
	{
		return format.get();
	}

	
	public void setFormat(String format)
	{
		this.format.set(format);
	}

	
	public String getPattern()
	{
		return pattern.get();
	}

	
	public void setPattern(String pattern)
	{
		this.pattern.set(pattern);
	}

	
	public long getElapsed()
	{
		return elapsed;
	}

	
	public void setElapsed(long elapsed)
	{
		this.elapsed = elapsed;
	}

	
	public String getLabel()
	{
		return label.get();
	}

	
	public void setLabel(String label)
	{
		this.label.set(label);
	}

	
	public String getTag()
	{
		return tag.get();
	}

	
	public void setTag(String tag)
	{
		this.tag.set(tag);
	}

	
	public String getComment()
	{
		return comment.get();
	}

	
	public void setComment(String comment)
	{
		this.comment.set(comment);
	}

	
	/**
	 * Object.clone is shallow, so the copy gets ConfigValue holders of its own. A set or reset on
	 * either object leaves the other as it was.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// The two flags and the elapsed count are primitives and come through super.clone as they
		// are, so only the eight holders need replacing.
		ResponseState copy = (ResponseState)super.clone();
		copy.name = copy(name);
		copy.value = copy(value);
		copy.type = copy(type);
		copy.format = copy(format);
		copy.pattern = copy(pattern);
		copy.label = copy(label);
		copy.tag = copy(tag);
		copy.comment = copy(comment);
		return copy;
	}
	
	/**
	 * Copies the text through get and set, so the new holder starts with the same text but is a
	 * separate object.
	 */
	private static ConfigValue copy(ConfigValue holder)
	{
		ConfigValue copy = new ConfigValue();
		copy.set(holder.get());
		return copy;
	}
	
}
