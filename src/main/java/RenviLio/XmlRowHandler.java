/*
 * Turns XML responses into flat name/value rows in the request context's output map, acting as the
 * event listener of an XmlParser. The start and end callbacks track the element path, collect text
 * into ResponseItems and mark an entity pending. The pending entity is written by flushRows,
 * either when the next response element opens or from flush; in batch mode each item is written as
 * it ends. Nested row groups are rendered back into one XML string field. With an id filter, each
 * line element becomes its own row that repeats the entity's fields. Errors from callbacks are
 * stored and thrown by flush.
 */
package RenviLio;

import java.util.HashMap;
import java.util.Vector;

public class XmlRowHandler extends BaseHandler implements XmlEventListener
{
	
	XmlParser
		parser = new XmlParser();
	
	/**
	 * Items holds the current entity's flat fields in document order. rowGroups is the tree of the
	 * open row group, in which each node's children are its nested elements.
	 */
	private Vector<ResponseItem>
		items = new Vector<ResponseItem>(),
		rowGroups = new Vector<ResponseItem>();

	/**
	 * The map that output rows are written into. It is handed back to the output after each flush
	 * and compacted only when it has grown since lastMapSize.
	 */
	private HashMap
		resultMap = new HashMap();
	
	/**
	 * One ResponseItem per line element, whose children are the fields read inside it.
	 */
	private Vector
		lineItems = new Vector();
	
	private ResponseItem
		pendingItem = null;
	
	/**
	 * textBuffer is cleared at every start and end tag, so an element with children keeps only the
	 * text after its last child. currentPath joins the open element names with "/", prefixes
	 * stripped, e.g. "/a/b" inside a then b.
	 */
	private String
		textBuffer = "",
		rootPath = "",
		responseElement = "",
		currentPath = "",
		aggregateName = "",
		rowPath = "",
		itemName = "",
		itemType = "",
		idFilter = "",
		requiredId = "",
		lineElementName = "",
		lineIdName = "LineId";
	
	private Exception
		error = null;
	
	/**
	 * A limit below 1 means no row limit. pageOffset counts rows written, starting from the page
	 * parameter. depth counts open elements; rowDepth is the depth at which the current row group
	 * opened; groupDepth is the nesting inside that group.
	 */
	private int
		limit = -1,
		pageOffset = 0,
		nextPage = 1,
		startPosition = 1,
		depth = 0,
		rowDepth = 0,
		groupDepth = 0,
		chunkSize = 500,
		totalCount = 0,
		maxResults = 0;
	
	/**
	 * flushPending marks a finished entity or line set waiting for flushRows. rowsEmitted records
	 * that a row reached the output, which stops flush from sending a row of its own with only the
	 * next page.
	 */
	private boolean
		flushPending = false,
		inRow = false,
		rowsEmitted = false,
		hideLineTotals = false;
	
	private int
		lastMapSize = 0;
	
	
	private boolean
		batchMode = false;
	
	private String
		batchErrorMessage = "",
		batchErrorDetail = "";
	
	private boolean
		batchHasMessage = false,
		faultHasMessage = false,
		faultHasDetail = false;
	
	private String
		faultMessage = "",
		faultDetail = "";
	
	private boolean
		batchHasDetail = false;
	
	
	public XmlRowHandler(RequestContext context) throws JsonException
	{
		this.context = context;
		this.context.getOutput().setAutoFlush(true);
		
		// Output writes go into resultMap from the start.
		this.context.getOutput().setValues(resultMap);
		
		// A missing or empty limit parameter leaves -1, which is later read as no limit.
		if (!StringUtils.isEmpty(this.context.getParameter("limit")) && limit == -1)
			limit = StringUtils.parseInt(this.context.getParameter("limit"));
		
		if (!StringUtils.isEmpty(this.context.getParameter("chunksize")))
			chunkSize = StringUtils.parseInt(this.context.getParameter("chunksize"));
		
		// Chunksize is read first because nextPage adds it: page 20 with the default chunk of 500
		// gives nextPage 520 and pageOffset 20.
		if (!StringUtils.isEmpty(this.context.getParameter("page")))
		{
			nextPage = StringUtils.parseInt(this.context.getParameter("page")) + chunkSize;
			pageOffset = StringUtils.parseInt(this.context.getParameter("page"));
		}
		
		if (!StringUtils.isEmpty(this.context.getParameter("hidelinetotals")))
			hideLineTotals = StringUtils.parseBoolean(this.context.getParameter("hidelinetotals"), false);

		// Replaces the "LineId" default only when the parameter is given.
		lineIdName = StringUtils.valueOrDefault(this.context.getParameter("collectionidname"), lineIdName);
	}
	
	
	public void start(String rootPath, String responseElement) throws JsonException
	{
		this.rootPath = rootPath;
		this.responseElement = responseElement;
		
		// This must run before the parser gets input, since it registers this object as the
		// handler. Namespace handling is off, so element names arrive with their prefixes and
		// stripPrefix removes them.
		this.parser.setHandler(this);
		this.parser.setNamespaceAware(false);
		this.parser.setValidating(false);
	}

	
	public void startBatch(String rootPath, String responseElement, String content) throws JsonException
	{
		// Batch mode comes from the request's isBatchOperation value and is false when that value
		// is missing.
		batchMode = StringUtils.parseBoolean(context.getRequest().getValue("isBatchOperation"), false);
		
		this.start(rootPath, responseElement);
		this.setContent(content);
		
		//batch items are written as each item ends, not as pending rows
		if (batchMode)
			this.flushPending = false;
			
		// In batch mode flushPending has just been cleared, so this flush writes no pending
		// entity; it only raises a stored error or sends the next-page row.
		this.flush();
	}
	
	
	public void setContent(String content)
	{
		this.parser.setInput(content);
	}
	
	
	public void flush() throws JsonException
	{
		// A pending entity is written before the error check, so its row comes out even if an
		// error follows.
		if (flushPending)
			flushRows();
		
		// Errors caught in callbacks surface only here. A JsonException is rethrown as it is, and
		// any other exception is wrapped with code "xml".
		if (error != null)
		{
			if (error instanceof JsonException)
				throw (JsonException)error;
			else
				throw new JsonException("xml", StringUtils.toMessage(error));
		}
		
		// This row is sent only when no row has been written, the limit is not reached and the
		// last page was full, i.e. maxResults equals chunkSize. It holds just nextpageoverride;
		// startPosition 1 and maxResults 500 give 501.
		if (!rowsEmitted && (pageOffset < limit || limit < 1) && this.maxResults == chunkSize)
		{
			context.putValue("nextpageoverride", nextPage + "");
			
			//(re)-compact the map if any new values have been added
			if (lastMapSize < resultMap.size())
			{
				StringUtils.compact(resultMap);
				lastMapSize = resultMap.size();
			}
			
			context.flush();
			context.getOutput().setValues(resultMap);
		}
	}
	
	
	@Override
	public void characters(String s)
	{
		try
		{
			// Once an error is stored, text is no longer collected.
			if (error == null && textBuffer != null)
				textBuffer += s;
		}
		catch (Exception e)
		{
			textBuffer = "";
			error = e;
		}
	}
	

	@Override
	public void cdata(String text) {}

	
	@Override
	public void onError(String errorMessage) {}
	

	@Override
	public void whitespace(int quantity, String text) {}
	

	@Override
	public void declaration(String name, String[] attributes) {}

	
	@Override
	public void comment(String text) {}
	
	
	@Override
	public void startNamespace(String ns) {}

	
	@Override
	public void endNamespace(String ns) {}

	
	@Override
	public void warning(String codeException, String message) {}
	
	
	@Override
	public void documentStart(String name, String encoding) {}
	
	
	@Override
	public void startElement(String prefix, String uri, String qName, boolean empty)
	{
		// The code and element attributes on any element become ErrorStatusCode and
		// ErrorStatusElement fields. They are tagged with itemName and itemType as they were
		// before this tag, because those are replaced only below.
		String
			errorCode = parser.getAttribute("code"),
			errorElement = parser.getAttribute("element");
		
		if (!StringUtils.isEmpty(errorCode))
			items.add(new ResponseItem("ErrorStatusCode", errorCode, itemName, itemType));
		
		if (!StringUtils.isEmpty(errorElement))
			items.add(new ResponseItem("ErrorStatusElement", errorElement, itemName, itemType));
		
		currentPath += "/" + stripPrefix(qName);
		textBuffer = "";
		itemName = parser.getAttribute("name");
		itemType = parser.getAttribute("type");
		
		//ok to write the pending row
		if (currentPath.equals(rootPath + "/" + responseElement) && flushPending && !batchMode)
		{
			flushRows();
			flushPending = false;
		}
		
		depth ++;
		
		// The tag name is compared with its prefix still on. startPosition 1 and maxResults 500
		// give nextPage 501. A parse failure is stored and raised by flush.
		if (qName.equals("QueryResponse"))
		{
			try
			{
				for (int i = 0; i < parser.getAttributeCount(); i ++)
				{
					if (parser.getAttributeName(i).equals("startPosition"))
						startPosition = StringUtils.parseInt(parser.getAttributeValue(i));
					else if (parser.getAttributeName(i).equals("totalCount"))
						totalCount = StringUtils.parseInt(parser.getAttributeValue(i));
					else if (parser.getAttributeName(i).equals("maxResults"))
						maxResults = StringUtils.parseInt(parser.getAttributeValue(i));
				}
				
				nextPage = startPosition + maxResults;
			}
			catch (Exception e)
			{
				error = e;
			}
		}
		
		//a row group has ended
		if (inRow && !currentPath.equals(rootPath + "/" + responseElement) && !currentPath.startsWith(rowPath))
		{
			//add the row aggregate
			String aggregate = renderXml(rowGroups, "  ");
			// A group ends when a tag opens outside its rowPath, other than the response element
			// itself. The tree is stored as one <aggregateName>Aggregate field, with an empty
			// value if it renders to nothing.
			if (!StringUtils.isEmpty(aggregate))
				aggregate = "<" + aggregateName + "Aggregate>\r\n" + aggregate + "</" + aggregateName + "Aggregate>";
			
			items.add(new ResponseItem(aggregateName + "Aggregate", aggregate, itemName, itemType));
			
			groupDepth = 0;
			rowGroups.clear();
			inRow = false;
			aggregateName = "";
		}
		
		//split into row lines if an id element is set
		if (!StringUtils.isEmpty(idFilter) && currentPath.startsWith(rootPath + "/" + responseElement))
		{
			//one of the line entities has started
			if (currentPath.equals(rootPath + "/" + responseElement + "/" + idFilter))
				lineItems.add(new ResponseItem(qName));
		}
		//start of a row group
		else if ((!inRow || (inRow && currentPath.equals(rowPath))) && isRowElement(qName))
		{
			// A row group opens when isRowElement accepts the name and either no group is open or
			// the tag repeats at the open group's path. With an id filter, this branch is skipped
			// anywhere under the response element, where only direct children named idFilter open
			// line items, e.g. /R/Inv/Line.
			rowDepth = depth;
			aggregateName = qName;
			rowPath = currentPath;
			inRow = true;
			pushGroup("Row");
		}
		//just counting depth and preparing next group in row
		else if (inRow)
			pushGroup(qName);
	}
	
	
	@Override
	public void endElement(String prefix, String uri, String qName, boolean empty)
	{
		if (batchMode)
		{
			if (currentPath.contains("/BatchItemResponse/Fault/Error/Message"))
			{
				batchHasMessage = true;
				batchErrorMessage = textBuffer;
			}

			if (currentPath.contains("/BatchItemResponse/Fault/Error/Detail"))
			{
				batchHasDetail = true;
				batchErrorDetail = textBuffer;
			}			
		
			//the end of a batch response item
			if (StringUtils.isSamePath(currentPath.substring(0, currentPath.lastIndexOf("/")), this.rootPath))
			{
				// currentPath still ends with this element, so dropping one segment and matching
				// rootPath finds a direct child of rootPath, which is one batch item. The item
				// fails only if both a message and a detail were read.
				if ((batchHasMessage && batchHasDetail))
				{
					items.add(new ResponseItem("Success", "false", itemName, itemType));
					items.add(new ResponseItem("ErrorMessage", batchErrorMessage, itemName, itemType));
					items.add(new ResponseItem("ErrorDescription", batchErrorDetail, itemName, itemType));
				}
				else
					items.add(new ResponseItem("Success", "true", itemName, itemType));
				
				batchHasDetail = false;
				batchHasMessage = false;
				
				try
				{
					//there are line items
					if (lineItems.size() > 0)
					{
						// Counts the children named lineElementName across all line items, and
						// reports the total as BatchNumberOfLineItems.
						int linePosition = 0;

						for (int i = 0; i < lineItems.size(); i ++)
						{
							ResponseItem lineItem = (ResponseItem)lineItems.elementAt(i);
							
							for (int j = 0; j < lineItem.children.size(); j ++)
							{
								if (lineItem.children.elementAt(j).name.equals(lineElementName))
									linePosition ++;
							}
						}
						
						items.add(new ResponseItem("BatchNumberOfLineItems", StringUtils.intToString(linePosition), "", ""));
						
						// For each line item, every entity field is written again, followed by
						// that line's lineElementName values under lineIdName, with context.flush
						// after each value.
						for (int i = 0; i < lineItems.size(); i ++)
						{
							for (int j = 0; j < items.size(); j ++)
							{
								ResponseItem item = items.elementAt(j);
								
								//the row has an id, write it
								if (item.name.equals("Id") && !StringUtils.isEmpty(idFilter))
								{
									writeField(context.getParameter("entityname") + "Id", item.value);
								}
								else
									writeField(item.name, item.value);
								
								//write the reference name and type
								if (item.name.endsWith("Ref"))
								{
									if (!StringUtils.isEmpty(item.refName))
										writeField(item.name + "_Name", item.refName);
									
									if (!StringUtils.isEmpty(item.refType))
										writeField(item.name + "_Type", item.refType);
								}
							}
							
							ResponseItem lineItem = (ResponseItem)lineItems.elementAt(i);
							
							for (int j = 0; j < lineItem.children.size(); j ++)
							{
								ResponseItem child = lineItem.children.elementAt(j);
								
								if (child.name.equals(lineElementName))
								{
									writeValue(lineIdName, child.value, false);
									context.flush();
								}
							}
						}
					}
					else
					{
						for (int i = 0; i < items.size(); i ++)
						{
							ResponseItem item = items.elementAt(i);
							
							//the row has an id, write it
							if (item.name.equals("Id") && !StringUtils.isEmpty(idFilter))
							{
								writeField(context.getParameter("entityname") + "Id", item.value);
							}
							else
								writeField(item.name, item.value);
							
							//write the reference name and type
							if (item.name.endsWith("Ref"))
							{
								if (!StringUtils.isEmpty(item.refName))
									writeField(item.name + "_Name", item.refName);
								
								if (!StringUtils.isEmpty(item.refType))
									writeField(item.name + "_Type", item.refType);
							}
						}

						context.flush();
					}
					
					// Clearing these lets the next batch item start empty. Setting rowsEmitted
					// stops flush from adding a next-page row.
					rowGroups.clear();
					lineItems.clear();
					items.clear();
					
					rowsEmitted = true;
				}
				catch (JsonException e)
				{
					error = e;
				}
			}
		}
		else
		{
			try
			{
				if (currentPath.contains("/Fault/Error/Message"))
				{
					faultMessage = textBuffer;
					faultHasMessage = true;
				}
				
				if (currentPath.contains("/Fault/Error/Detail"))
				{
					faultDetail = textBuffer;
					faultHasDetail = true;
				}
				
				//the end of a non batch response item other than an entity (a Fault); entities are written by flushRows
				if (StringUtils.isSamePath(currentPath.substring(0, currentPath.lastIndexOf("/")), this.rootPath) && !qName.equals(responseElement))
				{
					// Success is true unless both a fault message and a detail were read. Every
					// collected item is then written as it is, with no handling of ids or
					// references.
					if ((faultHasMessage && faultHasDetail))
					{
						items.add(new ResponseItem("Success", "false", itemName, itemType));
						items.add(new ResponseItem("ErrorMessage", faultMessage, itemName, itemType));
						items.add(new ResponseItem("ErrorDescription", faultDetail, itemName, itemType));
					}
					else
						items.add(new ResponseItem("Success", "true", itemName, itemType));
					
					faultHasMessage = false;
					faultHasDetail = false;
					
					for (int i = 0; i < items.size(); i ++)
					{
						ResponseItem item = items.elementAt(i);
						writeField(item.name, item.value);
					}

					context.flush();
				}
			}
			catch (JsonException e)
			{
				error = e;
			}
		}
		
		//pop the element from the current path
		currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
		// From here currentPath is the parent's path, and every check below compares against it. A
		// field closing inside a line item goes to that line's children; one closing elsewhere
		// under the response element goes to items.
		depth --;
		
		// An ErrorDesc inside /RestResponse/Error becomes the stored error, raised by flush with
		// code 500.
		if (currentPath.equals("/RestResponse/Error") && qName.equals("ErrorDesc"))
			error = new JsonException("500", textBuffer);

		//the end of a row
		if (inRow)
		{
			//end of row output
			if (qName.equals(aggregateName))
				popGroup("Row");
			
			//end of a group
			else
			{
				//set the closest equivalent property value (last in chain)
				// Walks groupDepth - 1 levels down to the innermost open group and puts the
				// element's text there.
				ResponseItem
					item = rowGroups.lastElement();

				// Example: Row then Amount gives groupDepth 2 at Amount's end, so one step down
				// from the Row node reaches Amount. With groupDepth 0, the value goes on the last
				// top-level node.
				if (groupDepth != 0)
				{
					for (int i = 0; i < groupDepth - 1; i ++)
						item = item.children.lastElement();
				}

				// Only the innermost node gets the text, so text inside a parent node is replaced
				// by whatever its last child leaves.
				item.value = textBuffer;
				
				if (!StringUtils.isEmpty(itemName))
					item.refName = itemName;
				
				if (!StringUtils.isEmpty(itemType))
					item.refType = itemType;
				
				popGroup(qName);
			}
		}
		
		//the end of a line item
		else if (!StringUtils.isEmpty(idFilter) &&
				 (currentPath.startsWith(rootPath + "/" + responseElement + "/" + idFilter) ||
				  (currentPath.equals(rootPath + "/" + responseElement) && idFilter.equals(qName))))
			((ResponseItem)lineItems.lastElement()).children.add(new ResponseItem(toRowName(qName), textBuffer, itemName, itemType));
		
		//a property of the main entity
		else if (currentPath.startsWith(rootPath + "/" + responseElement))
			items.add(new ResponseItem(toRowName(qName), textBuffer, itemName, itemType));
		
		//the end of the main entity, from the rootPath
		if (currentPath.equals(rootPath) && qName.equals(responseElement) && StringUtils.isEmpty(idFilter))
			this.flushPending = true;
		//split by line items, check for end of row collection
		else if (!StringUtils.isEmpty(idFilter) &&
				 currentPath.startsWith(rootPath) &&
				 idFilter.equals(qName))
			this.flushPending = true;
		
		//the end of a row sequence
		if (inRow && depth < rowDepth - 1)
		{
			// Depth is already decremented, so the sequence ends once the row element's parent
			// closes: with rowDepth 4, the close that leaves depth 2 ends it.
			String aggregate = renderXml(rowGroups, "");

			if (!StringUtils.isEmpty(aggregate))
				aggregate = "<" + aggregateName + "Aggregate>\r\n" + aggregate + "</" + aggregateName + "Aggregate>";
			
			// The field name comes from the path of the element just closed, so separate sequences
			// get distinct names.
			items.add(new ResponseItem(buildName(aggregateName + "Aggregate", currentPath + "/" + qName), aggregate, itemName, itemType));

			groupDepth = 0;
			rowGroups.clear();
			inRow = false;
			aggregateName = "";
		}
		
		// Items collected at rootPath level that no pending row will use are dropped here.
		if (currentPath.equals(rootPath) && !this.flushPending && items.size() > 0)
			items.clear();
		
		// Resetting these after each tag stops text, name and type from carrying over into the
		// next element.
		textBuffer = "";
		itemName = "";
		itemType = "";
	}
	
	
	/**
	 * Example: a field closing under /R/Inv/Customer with base /R/Inv, name Name, gives
	 * Customer_Name. A direct child Amount stays Amount.
	 */
	private String toRowName(String qName)
	{
		return buildName(qName, "");
	}
	
	/**
	 * An empty path means currentPath. A path no longer than rootPath/responseElement leaves the
	 * name bare.
	 */
	private String buildName(String name, String path)
	{
		name = stripPrefix(name);
		
		if (path.equals(""))
			path = currentPath;
		
		if (path.length() > ((rootPath + "/" + responseElement).length()))
			name = StringUtils.replace(path.substring((rootPath + "/" + responseElement).length() + 1), "/", "_") + "_" + name;
		
		return name;
	}
	
	//writes a field to the map
	private void writeField(String key, String value)
	{
		writeValue(key, value, true);
	}
	
	//writes a value to the map
	private void writeValue(String key, String value, boolean processor)
	{
		try
		{
			// Nothing is written while an error is stored. Aggregate fields hold XML built by
			// renderXml, which has already escaped its text, so they are not escaped again.
			if (error == null)
			{
				//escape any xml elements in simple values
				if (!inRow && !key.endsWith("Aggregate"))
					value = StringUtils.escapeXml(value);
				
				if (processor)
					context.putValue(key, value);
				else
					context.putValue(key, value);
			}
		}
		catch (Exception e)
		{
			error = e;
		}
	}
	
	/**
	 * Entity fields come from items and line fields from lineItems. Both lists are emptied when
	 * the call ends, so each entity is written at most once.
	 */
	private void flushRows()
	{
		try
		{
			if (error == null)
			{
				//multiple entities, split as rows
				if (!StringUtils.isEmpty(idFilter))
				{
					// pageOffset rises once per call, not once per line row.
					pageOffset ++;
					
					int
						rowNum = 1;
					
					for (int i = 0; i < lineItems.size(); i ++)
					{
						String
							lineName = "",
							lineId = "Line";
						
						boolean
							include = true,
							hasData = false;						
						
						ResponseItem
							lineItem = (ResponseItem)lineItems.elementAt(i);
						
						for (int j = 0; j < items.size(); j ++)
						{
							ResponseItem
								item = items.elementAt(j);
							
							//the row has an id, write it
							if (item.name.equals("Id"))
							{
								writeField(context.getParameter("entityname") + "Id", item.value);
							}
							
							writeField(item.name, item.value);
							
							//write the reference name and type
							if (item.name.endsWith("Ref"))
							{
								if (!StringUtils.isEmpty(item.refName))
									writeField(item.name + "_Name", item.refName);
								
								if (!StringUtils.isEmpty(item.refType))
									writeField(item.name + "_Type", item.refType);
							}
						}
						
						for (int j = 0; j < lineItem.children.size(); j ++)
						{
							ResponseItem
								child = lineItem.children.elementAt(j);
							
							//mark as having data
							if (child.name.equals(lineElementName))
							{
								// With requiredId set, only lines whose lineElementName value
								// matches are kept. Once a line fails the check, include stays
								// false for the rest of that line's children.
								if (!StringUtils.isEmpty(requiredId) && !(child.value.equals(requiredId)))
									include = false;
								
								if (include)
								{
									hasData = true;
									writeValue(lineIdName, child.value, false);
								}
							}
							else if (child.name.endsWith("DetailType") && !StringUtils.isEmpty(child.value))
							{
								// The DetailType value replaces "Line" as the line's name, cut at
								// its first "Detail": TaxDetail gives Tax.
								lineId = child.value;
								
								if (lineId.endsWith("Detail"))
									lineId = lineId.substring(0, lineId.indexOf("Detail"));
							}
							
							if (include)
							{
								writeField(child.name, child.value);
								
								//write the reference name and type
								if (child.name.endsWith("Ref") || child.name.equals("Line_DepositLineDetail_Entity"))
								{
									if (!StringUtils.isEmpty(child.refName))
										writeField(child.name + "_Name", child.refName);
									
									if (!StringUtils.isEmpty(child.refType))
										writeField(child.name + "_Type", child.refType);
								}
							}
						}
						
						// Rows past the limit, or excluded by requiredId, are dropped by clearing
						// the output buffer instead of flushing it.
						if ((pageOffset > limit && limit >= 1) || !include)
							context.getOutput().getBuffer().clear();
						else
						{
							if (hasData == false)
							{
								writeValue(lineIdName, lineId + " " + rowNum, false);
								writeValue("Line_Id", lineId + " " + rowNum ++, false);
							}
							
							// With hideLineTotals set, these lines without an id are dropped.
							if (hasData == false && hideLineTotals)
								context.getOutput().getBuffer().clear();
							else
							{
								// rows@next is added only while more pages remain and the last
								// page was full.
								if ((pageOffset < limit || limit < 1) && this.maxResults >= chunkSize)
									context.putValue("rows@next", nextPage + "");
								
								//(re)-compact the map if any new values have been added
								if (lastMapSize < resultMap.size())
								{
									StringUtils.compact(resultMap);
									lastMapSize = resultMap.size();
								}

								context.flush();
								context.getOutput().setValues(resultMap);
								
								rowsEmitted = true;
							}
						}
					}
				}
				else
				{
					for (int i = 0; i < items.size(); i ++)
					{
						ResponseItem
							item = items.elementAt(i);
						
						writeField(item.name, item.value);
						
						//write the reference name and type
						if (item.name.endsWith("Ref"))
						{
							if (!StringUtils.isEmpty(item.refName))
								writeField(item.name + "_Name", item.refName);
							
							if (!StringUtils.isEmpty(item.refType))
								writeField(item.name + "_Type", item.refType);
						}
					}
					
					// pageOffset still counts the rows written before this one.
					if (pageOffset >= limit && limit >= 1)
						context.getOutput().getBuffer().clear();
					else
					{
						// With limit 3, offsets 0, 1 and 2 are written; the fourth entity finds
						// pageOffset 3 and is cleared.
						pageOffset ++;
						
						if ((pageOffset < limit || limit < 1) && this.maxResults >= chunkSize)
							context.putValue("rows@next", nextPage + "");
						
						//(re)-compact the map if any new values have been added
						if (lastMapSize < resultMap.size())
						{
							StringUtils.compact(resultMap);
							lastMapSize = resultMap.size();
						}
						
						context.flush();
						context.getOutput().setValues(resultMap);
						
						rowsEmitted = true;
					}
				}
			}
		}
		catch (Exception e)
		{
			error = e;
		}
		
		// These are cleared even after an error, so the next entity starts empty.
		lineItems.clear();
		items.clear();
	}
	
	/**
	 * At groupDepth 0 the name becomes a new top-level group; otherwise it becomes the last child
	 * of the innermost open node. popGroup only lowers the depth, so closed nodes stay in the tree
	 * for renderXml.
	 */
	private void pushGroup(String name)
	{
		//start enclosing rowgroup
		if (groupDepth == 0)
			rowGroups.add(new ResponseItem(name));
		else
		{
			ResponseItem
				item = rowGroups.lastElement();
			
			for (int i = 0; i < groupDepth - 1; i ++)
				item = item.children.lastElement();
			
			item.children.add(new ResponseItem(name));
		}

		groupDepth ++;
	}
	
	private void popGroup(String name)
	{
		groupDepth --;
	}
	
	/**
	 * Renders a value as the element's text, or renders its children indented two more spaces. For
	 * example, Amount=10 with prefix "  " gives "  <Amount>10</Amount>" and CRLF. The text and the
	 * name and type attributes are escaped.
	 */
	private String renderXml(Vector<ResponseItem> items, String prefix)
	{
		StringBuilder
			sb = new StringBuilder();
		
		for (int i = 0; i < items.size(); i ++)
		{
			// A Row with no children stops the loop, so it and every node after it at this level
			// are left out.
			ResponseItem
				item = items.elementAt(i);
			
			//this is a new row, exit
			if (!StringUtils.isEmpty(item.name) && item.name.equals("Row") && item.children.size() == 0)
				break;
			
			if (!StringUtils.isEmpty(item.name))
			{
				String
					output = item.name;
				
				if (!StringUtils.isEmpty(item.refName))
					output += " name=\"" + StringUtils.escapeXml(item.refName) + "\"";
				
				if (!StringUtils.isEmpty(item.refType))
					output += " type=\"" + StringUtils.escapeXml(item.refType) + "\"";
				
				sb.append(prefix + "<" + output + ">");
			}
			
			//a value item
			if (!StringUtils.isEmpty(item.value))
				sb.append(StringUtils.escapeXml(item.value));
			else
			{
				// A node with a non-empty value is rendered as that text alone, and its children
				// are ignored.
				String
					s = renderXml(item.children, prefix + "  ");
				
				if (!StringUtils.isEmpty(s))
					sb.append("\r\n" + s + prefix);
			}
			
			if (!StringUtils.isEmpty(item.name))
				sb.append("</" + item.name + ">\r\n");
		}

		return sb.toString();
	}
	
	
	/**
	 * Drops everything up to the first colon, so "ns:Item" gives "Item".
	 */
	private String stripPrefix(String s)
	{
		if (s.indexOf(":") != -1)
			return s.substring(s.indexOf(":") + 1);
		else
			return s;
	}
	
	
	/**
	 * A non-empty id name makes startElement, endElement and flushRows produce one row per line
	 * element.
	 */
	public void setIdName(String idName)
	{
		this.idFilter = idName;
	}
	
	
	public void setLineElementName(String elementName)
	{
		this.lineElementName = elementName;
	}
}
