/*
 * Builds a tree of path nodes from slash-separated paths with optional numeric predicates and the
 * values written at them, then renders that tree as JSON text in toString. addTypedPath normalizes
 * numeric strings, optionally parses a JSON-looking value and replays each scalar inside it as a
 * path of its own through writeJsonNode, and otherwise walks the path steps from the roots list,
 * creating object, array or value nodes as it goes. Steps with indices are handed to
 * addPredicatePath, which pads arrays up to the index. The cursor current is shared by
 * addTypedPath and addPredicatePath and is set back to null after every add, so each path starts
 * again from the roots.
 */
package RenviLio;

import java.util.Vector;

public class JsonPathWriter
   {
      /**
       * Top-level nodes, matched by name against the first step of each path and rendered one
       * after another by toString.
       */
      private Vector roots;
      /**
       * Walk cursor for the path being added; null means the next step is looked up among the
       * roots.
       */
      private PathNode current;
      protected boolean rowMode = false;
      protected boolean pretty = true;
      
      protected boolean parseJson = false; //if true, string values are inspected to see if they are JSON structures
      protected boolean clearExisting = false; //If true, existing values at a path are cleared when a value is added.
      
      private StringBuilder output = new StringBuilder();
      /**
       * When this is not a double quote, toString pushes it into every node of the tree before
       * writing.
       */
      private char quoteChar = '\"';
      
      private String rootName = "";
      
      protected StringBuilder buffer = new StringBuilder(1024);
      protected Vector<Integer> indices = new Vector<Integer>();
     
      /** Creates a new instance of JsonPathWriter */
      public JsonPathWriter()
          {
           
            roots = new Vector();
          }
      public void setPretty(boolean b){
    	  pretty = b;
      }
//**    if b is true then /Row steps in each added path are turned into array indices.
      public void setRowMode(boolean b){
    	  rowMode = b;
      }
     
      
         /**
          * Stores the value as a plain string.
          */
         public void addPath(String xpath, String data) throws JsonException
            {
            	addTypedPath(xpath, data, PathNode.TYPE_STRING);
            }
            
            
         public void addTypedPath(String xpath, String data, int type) throws JsonException
            {           
                       
            try
               {
                  // Separator cleanup runs only for non-empty data; for TYPE_NUMBER_STRING,
                  // "1,234" becomes "1234".
                  if (!StringUtils.isNullOrEmpty(data))
                  {
                     if (type == PathNode.TYPE_NUMBER_STRING && data.contains(","))
                     {
                        data = data.replace(",","");
                     }
                     else if (type == PathNode.TYPE_DECIMAL_STRING && data.contains(","))
                     {
                        // With no dot, indexOf(".") is -1, so a comma is taken as the decimal
                        // separator: "3,5" becomes "3.5". "1,234.5" has its comma before the dot
                        // and becomes "1234.5", while "1.234,5" becomes "1234.5" by dropping the
                        // dots and turning the comma into a dot.
                        if (data.indexOf(",") < data.indexOf("."))
                        {
                           //Comma is the thousands separator
                           data = data.replace(",","");  
                        }
                        else
                        {
                           //Comma is the decimal separator
                           data = data.replace(".","").replace(",",".");
                        }
                        
                     }
                  }
                  
                  //If ParseJson then check if string field contains JSON.
                  if (parseJson && type == PathNode.TYPE_STRING 
                        && !StringUtils.isNullOrEmpty(data) && data.trim().length() > 0
                        && (data.trim().charAt(0) == '[' || data.trim().charAt(0) == '{'))
                  {
                     //Reset the path so that the JSON root is translated to the existing path.
                     if (clearExisting)
                        clearPath(xpath);
                     // An empty array is not parsed; it falls through to the normal walk and is
                     // stored as the leaf value "[]".
                     if (!data.trim().equals("[]"))
                     {
                        // The reader parses the whole text before writeJsonNode walks it from its
                        // root "$".
                        JsonReader reader = new JsonReader();
                        reader.setConfig("StringProcessingOptions=1");
                        reader.setInput(data);
                        reader.parse();
                        
                        // Every scalar in the parsed value becomes its own addTypedPath call under
                        // xpath, so nested objects and arrays map onto child steps and indices.
                        writeJsonNode(reader, "$", xpath);
                        
                        // The normal walk is skipped; the finally block still clears the cursor.
                        return;
                     }
                  }
                  
                  // In row mode "/Row[" is replaced first, so "/a/Row[2]/b" becomes "/a[2]/b", and
                  // only a bare "/Row" becomes "[0]", as in "/a/Row/b" to "/a[0]/b".
                  String root = PathUtils.normalizeXPath(xpath);
                  if(rowMode){
                	  root = StringUtils.replace(root, "/Row[", "[");
                	  root = StringUtils.replace( root, "/Row","[0]");
                  }
                  String[] nodes = StringUtils.splitEscaped(root, false, '/', true);
                  for (int i = 0; i < nodes.length; i++)
                     {
                        String nodename = nodes[i];
                        // Empty steps, such as the one before a leading slash, add no node.
                        if (nodename.equals(""))
                           continue;
                        
                        //if the name conains a slash (not node path, but actual name!),
                        //then escape with backslash.
                        if (nodename.indexOf('/') >= 0)
                           nodename = nodename.replaceAll("/", "\\\\/"); //has to be escaped twice!!!! Once for regex, once for Java.

                        
                        
                        // Leaf status uses the raw step count, so it applies to the last step even
                        // when earlier steps were empty.
                        boolean isLeaf = i == nodes.length - 1;
                        
                        String xpathNodeName = stripPredicate(nodename);
                        int[] indices = {-1};
                        // Indices are parsed only when a name comes before the bracket.
                        if (nodename.indexOf('[') > 0)
                           indices = parseIndices(nodename);
                        
                        // A step with an index becomes an array, the last step without one a
                        // value, and any other step an object.
                        int nodeType = PathNode.NODE_OBJECT;
                        
                        if (indices[0] >= 0)
                           {
                              nodeType = PathNode.NODE_ARRAY; 
                           }
                        else
                           if (isLeaf) nodeType = PathNode.NODE_VALUE;
                                                 
                        String pathData = "";
                        // Only the leaf carries data; JSON-looking text is stored trimmed.
                        if (isLeaf){
                           //If the data is JSON, add the trimmed JSON as the data value.
                           if (StringUtils.isNullOrEmpty(data) == false 
                           && data.trim().length() > 0 
                           && (data.trim().charAt(0) == '[' || data.trim().charAt(0) == '{')){
                              pathData = data.trim();
                           }else{
                              pathData = data;
                           }
                        }
                        // First step: reuse a root with the same name, otherwise create and
                        // register one.
                        if (current == null){
                           //Check if the root node already exists.
                           for (Object obj : roots)
                              {
                                 PathNode pathNode = (PathNode)obj;
                                 if (pathNode.getName().equals(xpathNodeName)){
                                    current = pathNode;
                                    break;
                                 }
                              }
                           if (current == null){                            
                              current = new PathNode(nodeType, xpathNodeName, ""); //We add the path type below 
                              roots.add(current);
                           }
                           if (indices[0] >= 0){
                              // The root itself becomes or stays an array and the cursor moves
                              // into the indexed element.
                              addPredicatePath(indices, isLeaf, nodeType, pathData, type);
                           } else if (isLeaf){
                              // A root that already has children keeps them, and the new value is
                              // dropped.
                              if (current.getChildren().size() == 0){
                                 //Only add new node and data if node doesn't already exist
                                 current.setNodeType(nodeType);
                                 current.setData(pathData);
                                 current.setDataType(type);
                              }
                           } else
                              current.setNodeType(PathNode.NODE_OBJECT);
                              
                           continue;
                           }
                        else{
                           
                           boolean found = false;
                           int idx = -1;
                           // Takes the first child with a matching name; the loop stops once one
                           // is found.
                           for (int t = 0; !found && t < current.getChildren().size(); t++){
                              PathNode node = current.getChild(t);
                              if (node.getName().equals(xpathNodeName))
                              {
                                 idx = t;
                                 found = true;
                                 }
                              }
                           
                           PathNode node;
                           if (!found){ //not found. Add it.
                              // A new array node starts empty; addPredicatePath then pads it and
                              // adds the indexed element.
                              if(nodeType == PathNode.NODE_ARRAY){
                                 node = new PathNode(PathNode.NODE_ARRAY, xpathNodeName, "");
                                 current.addChild(node);
                                 current = node;  
                                 addPredicatePath(indices, isLeaf, nodeType, pathData, type);
                              }else{
                                 // A leaf gets the value and the given type; an intermediate node
                                 // gets empty data typed as string.
                                 node = new PathNode(nodeType, xpathNodeName, isLeaf?pathData:"", isLeaf?type : PathNode.TYPE_STRING);
                                 current.addChild(node);
                                 current = node;
                              }
                           }else{
                              if(indices[0] >= 0){
                                 current = current.getChild(idx);
                                 // The cursor moves into the existing node first, so
                                 // addPredicatePath can convert it to an array or reuse its
                                 // elements.
                                 addPredicatePath(indices, isLeaf, nodeType, pathData, type);
                              }else{
                                 current = current.getChild(idx);
                                 if (isLeaf){
                                    // An existing leaf is overwritten only while it has no
                                    // children; with children, its value is replaced only when
                                    // clearExisting is set, otherwise the new value is dropped.
                                    if (current.getChildren().size() == 0){
                                       current.setNodeType(nodeType);
                                       current.setData(pathData);
                                    }else if (clearExisting){
                                       current.clearChildren();
                                       current.setNodeType(nodeType);
                                       current.setData(pathData);
                                    }
                                 }
                              }
                           }
                        }
                     }
               }
            catch (JsonException j)
               {
                  // JsonException from parsing or walking is reported as an XPathException that
                  // carries the original detail.
                  throw new XPathException("Error adding XPath: " + j.getDetail());
               }
            finally
               {
                  // Resets the walk so the next path starts again from roots, after a refused path too.
                  current = null;
               }
         }

      /**
       * Clears each root's children before emptying the list, then resets the cursor, rootName and
       * the rendered text.
       */
      public void reset() throws JsonException{
         for(int i=0; i<roots.size(); i++){
            ((PathNode)roots.get(i)).clearChildren();
         }
         roots.clear();
         current = null;
         rootName = null;
         output.setLength(0);
      }
      
      /**
       * Walks the path like addTypedPath but only looks nodes up; any missing step or out-of-range
       * index ends it silently, and the node reached at the leaf step loses its children.
       */
      private void clearPath(String xpath) throws JsonException
         {
            
            String root = PathUtils.normalizeXPath(xpath);
            
            if(rowMode){
	      		root = StringUtils.replace(root, "/Row[", "[");
	      		root = StringUtils.replace( root, "/Row", "[0]");
            }
            String[] nodes = StringUtils.splitEscaped(root, false, '/', true);
            PathNode pathNode = null;
            for (int i = 0; i < nodes.length; i++)
               {
                  String nodename = nodes[i];
                  if (nodename.equals(""))
                     continue;
                  
                  //if the name conains a slash (not node path, but actual name!),
                  //then escape with backslash.
                  if (nodename.indexOf('/') >= 0)
                     nodename = nodename.replaceAll("/", "\\\\/"); 
                  
                  boolean isLeaf = (i == (nodes.length -1));
                  
                  String xpathNodeName = stripPredicate(nodename);
                                 
                  int[] indices = {-1};
                  if (nodename.indexOf('[') > 0)
                     indices = parseIndices(nodename);
                                                            
                  if (pathNode == null)
                     {
                        //Check if the current node is the root node.
                        for (Object node : roots){
                           if (((PathNode)node).getName().equals(xpathNodeName)){
                              pathNode = (PathNode)node;
                              break;
                           }
                        }
                        if (pathNode == null)
                           return;                  
                     }
                  else
                     {
                        boolean found = false;
                        int idx = -1;
                        
                        //look for the xpathNodeName
                        for (int t = 0; !found && t < pathNode.getChildren().size(); t++){
                           PathNode node = pathNode.getChild(t);
                           if (node.getName().equals(xpathNodeName)){
                              idx = t;
                              found = true;
                           }
                        }
                        if (!found)
                           return;
                        else
                        {
                           pathNode = pathNode.getChild(idx);
                           
                           // Each index descends one array level; an index at or beyond the child
                           // count stops the clear.
                           if (indices[0] >= 0){
                              for(int t=0; t<indices.length; t++){
                                 if (indices[t] >= pathNode.getChildren().size())
                                    return;
                                 pathNode = pathNode.getChild(indices[t]);
                              }
                           }
                        }
                     }                   
                  if (isLeaf)
                     pathNode.clearChildren();
               }         
         }

      
      //Reader node type 1 is an array (children by index), 0 an object (children by name).
      private void writeJsonNode(JsonReader reader, String rootPath, String jsonPath) throws JsonException
         {
            // The reader cursor is moved with setXPath, and children are addressed by position as
            // path.[i]. For {"a":[1,2]} written at "/r", child "a" is an array, so recursion runs
            // with "$.a" and "/r/a", and its scalars become addTypedPath("/r/a[0]", "1", ...) and
            // addTypedPath("/r/a[1]", "2", ...).
            String path = rootPath;
            reader.setXPath(rootPath);

            int count = reader.getChildCount();
            for (int i = 0; i < count; i++)
               {   
                  // Reads the parent's type each time, which holds only because the cursor is
                  // moved back to the parent at the end of every iteration.
                  if (reader.getNodeType() == 1)
                     {
                        // Nested arrays add one predicate per level, such as "/r/a[0][1]", which
                        // parseIndices reads as two indices.
                        rootPath = path + ".[" + i + "]";
                        reader.setXPath(rootPath);
                        if (reader.getNodeType() == 1 || reader.getNodeType() == 0)
                           writeJsonNode(reader, rootPath, jsonPath+"["+i+"]");
                        else
                           addTypedPath(jsonPath+"["+i+"]", reader.getValue(), toPathNodeType(reader.getNodeType()) );
                     }
                  else if (reader.getNodeType() == 0 )
                     {   
                        // An object's child is selected by position first, and its name is then
                        // used for both the reader path and the written path.
                        reader.setXPath(path + ".[" + i + "]");             
                        rootPath = path + "." + reader.getNodeName();
                        if (reader.getNodeType() == 1 || reader.getNodeType() == 0)
                           writeJsonNode(reader, rootPath, jsonPath+"/"+reader.getNodeName());
                        else
                           addTypedPath(jsonPath+"/"+reader.getNodeName(), reader.getValue(), toPathNodeType(reader.getNodeType()));
                     }
                  
                  
                  // Without moving back, the next iteration's type check and setXPath would act on
                  // the child instead of the parent.
                  rootPath = path;
                  reader.setXPath(rootPath);
               }
         }
      
      /**
       * Maps reader value codes onto PathNode data types; any code without a case, including
       * container codes, falls back to TYPE_STRING.
       */
      private int toPathNodeType(int jsonType)
         {
            switch (jsonType)
               {
                  case 2:
                     return PathNode.TYPE_BOOLEAN;
                  case 3:
                     return PathNode.TYPE_NUMBER_STRING;
                  case 4:
                     return PathNode.TYPE_NUMBER;
                  case 5:
                     return PathNode.TYPE_NULL;
                  default:
                     return PathNode.TYPE_STRING;
               }
         }
      
      //Makes sure the parent node has at least enough child items to match the positions passed in.
      //      This will pad arrays.
      private void padArray(PathNode parent, int length, int type) throws JsonException
         {
            // Padding stops one short of length, so the slot at that index is left for the caller
            // to add. With one child and index 3, two placeholders are added, giving three
            // children.
            for (int t=parent.getChildren().size(); t<length; t++)
               parent.addChild(new PathNode(type, "", null, PathNode.TYPE_NULL));
         }


      private void addPredicatePath(int[] indices, boolean isLeaf, int nodeType, String data, int dataType) throws JsonException
         {
            PathNode newNode = null;

            // When the node is not yet an array, its current content is kept as element 0: a value
            // is copied into a value clone, and an object's children are moved into an object
            // clone. If "/a" held "x", then "/a[1]" turns a into an array holding "x" followed by
            // the new element.
            if (current.getNodeType() != PathNode.NODE_ARRAY){
               PathNode clone;
               if (current.getNodeType() == PathNode.NODE_VALUE){
                  clone = new PathNode(PathNode.NODE_VALUE, "", current.getData(), current.getDataType());
               }
               else{
                  clone = new PathNode(PathNode.NODE_OBJECT, "", "", PathNode.TYPE_STRING, current.getChildren());
               }
               current.setNodeType(PathNode.NODE_ARRAY);
               current.clearChildren();
               current.addChild(clone);
            }
                       
            // Each index descends one level; inner levels are padded with nodeType, and the last
            // level is padded with value or object placeholders.
            for(int t=0; t < indices.length; t++){
               if(isLeaf){
                  if (t == (indices.length - 1))
                     padArray(current, indices[t], PathNode.NODE_VALUE);
                  else 
                     padArray(current, indices[t], nodeType);
               }else
                  if (t == (indices.length - 1))
                     padArray(current, indices[t], PathNode.NODE_OBJECT);
                  else 
                     padArray(current, indices[t], nodeType);
               
               // An index equal to the child count appends a new element; a smaller index reuses
               // the existing element.
               if (indices[t] == current.getChildren().size())
                  { //Going to be adding a new element.                  
                     
                     if (t == (indices.length - 1)){
                        if (isLeaf){
                           // A leaf with null data and a non-null type adds nothing, and the
                           // cursor stays on the array.
                           if (data != null || dataType == PathNode.TYPE_NULL)
                              newNode = new PathNode(PathNode.NODE_VALUE, "", data, dataType);
                        }else
                           newNode = new PathNode(PathNode.NODE_OBJECT, "", "");
                     }else
                        newNode = new PathNode(nodeType, "", "");
                     
                     if (newNode != null){
                        current.addChild(newNode);
                        current = newNode;
                     }
                  }
               else{
                  // An existing element at the last level keeps its children instead of taking the
                  // value, while inner levels are forced to arrays.
                  current = current.getChild(indices[t]);
                  if (t == (indices.length - 1)){
                     if (isLeaf){
                        if (current.getChildren().size() == 0){
                           current.setNodeType(PathNode.NODE_VALUE);
                           current.setData(data);
                           current.setDataType(dataType);
                        }
                     }else                   
                        current.setNodeType(PathNode.NODE_OBJECT);                     
                  }else
                     current.setNodeType(PathNode.NODE_ARRAY);
               }
            }                        
         }
  
      
      
   
   
      /**
       * Splits the step at each ']' and parses the text after '['; "a[1][2]" gives {1, 2}. A
       * predicate that is not an integer, such as a name test, raises a JsonException.
       */
      private int[] parseIndices(String nodename) throws JsonException{
         int[] indices;
         
         if (nodename.indexOf(']') > 0){
            String[] predicates = StringUtils.split(nodename, true, ']'); //This should contain any predicates for this node.
            indices = new int[predicates.length];
            for (int s = 0; s < predicates.length; s++){
               try
               {
                  int n = predicates[s].indexOf('[');
                  indices[s] = StringUtils.parseInt(predicates[s].substring(n+1));
               }
               catch(Exception e)
               {
                  throw new JsonException("JsonWriter Error", "Illegal XPath, predicate only supports indicies. XPath=" + nodename);
               }
            }
         }else{
            indices = new int[]{-1};
         }
         return indices;
      }
      
      /**
       * Keeps the text before the first '['; "a[1]" gives "a", and a name without brackets is
       * returned unchanged.
       */
      private String stripPredicate(String nodename){
         String nodeName = nodename;
         int n;
         if((n = nodeName.indexOf('[')) >= 0)
            nodeName = nodeName.substring(0, n);
         return nodeName;
      }
      
      /*
       * Produces Json from written XPaths
       */
      @Override
      public String toString(){
         // The buffer is rebuilt on every call, and all roots are written into it back to back; a
         // result that is exactly "[]" or "{}" is returned as "".
         output.setLength(0);
         for (int t=0; t<roots.size(); t++){
            PathNode node = (PathNode)roots.get(t);
            if (quoteChar != '\"') quoteNode(node);
            node.setQuoteChar(quoteChar);
            node.write("", output, pretty);
         }
         if (output.toString().equals("[]") || output.toString().equals("{}")){
            return "";
         }
         return output.toString();
      }

      /**
       * Sets the quote character on this node and, recursively, on every descendant.
       */
      private void quoteNode(PathNode node)
         {
            node.setQuoteChar(quoteChar);
            for (PathNode pNode : node.getChildren()){
               quoteNode(pNode);
            }
         }
         
   }
