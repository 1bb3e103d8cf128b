/*
 * Inserts or updates accounting entities in one of two ways: one call at a time, or in batches
 * built from the rows of a FROM source. In the batched path each source row is copied into params
 * and converted by prepareObject. The row is then either queued as a create item in an XML batch
 * body, posted every batchSize rows, or, for line updates, run at once through the update
 * operation. Results from every executed operation return through addRecord, which tags them with
 * a batch number. The auto-invoice payment lookup reuses the same callback, diverting rows into
 * autoPayInvoiceArray while autoInvoice is set.
 */
package RenviLio;

import java.util.ArrayList;
import java.util.Vector;

public class BatchRequestSender extends EntityOperation implements Operation, RecordHandler {
    @Override
    public String getDescription() {
        return "";
    }

    /**
     * Collects the result records of update rows; it is created on the first update and swapped
     * into records at the end of execute.
     */
    private Vector<DataRecord> newRecords;
    private boolean online = false;
    private boolean autoInvoice = false;
    private ArrayList<DataRecord> autoPayInvoiceArray = new ArrayList<DataRecord>();
    /**
     * Open batch body; create items are appended to it until it is closed and posted, after which
     * sendBatchRequest sets it to null.
     */
    private StringBuilder batchItemRequests = new StringBuilder("<IntuitBatchRequest xmlns=\"http://schema.intuit.com/finance/v3\">\n");
    /**
     * Numbering used by addRecord for create results, advanced as results arrive.
     */
    private int batchLineNumber = 1;
    private boolean addingToBatch = false;
    /**
     * Advanced after each update row, so each update's results get their own BatchNumber.
     */
    private int batchNumber = 1;
    /**
     * Result records still expected for the current multi-line item, as announced by
     * BatchNumberOfLineItems.
     */
    private int countLinesInsertedInBatch = 0;
    private boolean subTotalExistsInBatch = false;

    private NodeList<SelectItem> selectItems;
    private String response = "";
    private String companyid;
    private String baseUri;
    /**
     * Create items in the open batch body; reset to zero after each full batch is posted.
     */
    private int counter = 0;
    private ColumnMap columnMap;
    private ResultReader resultSet;


    @Override
    public void execute(ExecutionContext context)
            throws JsonException {
        setContext(context);
        String sidName = "";

        if (StringUtils.isNullOrEmpty(this.params.get("companyid"))) {
            throw Errors.create("500", "The CompanyID must be specified in order to communicate with QuickBooks Online.");

        }
        companyid = statement.getTable().getName();
        // With a FROM clause, rows are read through engine.query from that table and the batched
        // path is taken; without one, the statement's own select items are sent in a single call.
        this.online = (statement.getSelect().getFrom() != null);
        String realmid = this.online ? statement.getSelect().getFrom().getName() : "";
        engine = connection.getEngine();

        if (this.online) {
            // The URL uses the realmId parameter, while the local realmid is the FROM table name.
            // A CustomBaseURL is used when set, else sandbox when UseSandbox equals "true", ignoring case.
            this.baseUri = (!StringUtils.isNullOrEmpty(this.params.get("CustomBaseURL")) ? this.params.get("CustomBaseURL") + "/v3/company/" : StringUtils.equalsIgnoreCase(this.params.get("UseSandbox"), "true") ? "https://sandbox-quickbooks.api.intuit.com/v3/company/" : "https://quickbooks.api.intuit.com/v3/company/") + this.params.get("realmId") + "/batch";
            DataRecord[] lRows = null;
            ArrayList<DataRecord> lRowArray = new ArrayList<DataRecord>();
            DataRecord con = context.createItem();
            StringUtils.copyTo(this.params, con, false);
            try {
                this.resultSet = engine.query(new TableRef(realmid));
                this.columnMap = new ColumnMap(resultSet, statement.getSelect().getFrom().getAlias(), statement.getSelect().getColumns(), new TableRef(statement.getSelect().getText()), connection);
                // In this path grouping is switched on for every line item insert: DocNumber wins
                // over the line id column because the second scan overwrites liIndexIdColumn, and
                // with neither column the first column is used.
                if (objectType.equals("IPPLineItem")) {
                    int liIndexIdColumn = 0;
                    boolean lblnUseId = false;
                    boolean lblnExists = false;

                    for (int i = 0; i < columnMap.mappings.length; i++) {
                        if (StringUtils.equalsIgnoreCase(columnMap.sourceColumns[i].getName(), linePrefix + "id")) {
                            this.groupLines = true;
                            lblnUseId = true;
                            liIndexIdColumn = i;
                            break;
                        }
                    }

                    for (int i = 0; i < columnMap.mappings.length; i++) {
                        if (StringUtils.equalsIgnoreCase(columnMap.sourceColumns[i].getName(), "DocNumber")) {
                            this.groupLines = true;
                            lblnExists = true;
                            liIndexIdColumn = i;
                            break;
                        }
                    }
                    if (!lblnExists && !lblnUseId) {
                        this.groupLines = true;
                        liIndexIdColumn = 0;
                    }
                    if (this.groupLines) {
                        lRows = groupRows(context, resultSet, this.columnMap.sourceNames[liIndexIdColumn], columnMap);
                    }
                }
                String sEntities = "";
                counter = 0;
                if (lRows == null) {
                    lRowArray = new ArrayList<DataRecord>();
                    // Without grouping, each source row becomes one record keyed by the mapped
                    // target names of its columns.
                    while (resultSet.next()) {
                        DataRecord conFrom = context.createItem();
                        for (String column : resultSet.getColumnNames()) {
                            int liSPIndex = resultSet.getColumnIndex(column);
                            conFrom.put(columnMap.targetNames[liSPIndex], resultSet.getValue(liSPIndex));
                        }
                        lRowArray.add(conFrom);
                    }
                }

                if (lRows == null) {
                    for (DataRecord row : lRowArray) {
                        processRow(row, context, con, sidName);
                    }
                }
                else {
                    for (DataRecord row : lRows) {
                        processRow(row, context, con, sidName);
                    }
                }

                // Items left after the last full batch are closed and posted here; sEntities is
                // ignored because close only appends the end tag. For example, with batchSize 30
                // and 65 rows, two batches of 30 are posted from processRow and the last 5 here.
                if (counter > 0 && counter < batchSize) {
                    appendToBatchString(sEntities, counter, true);
                    sendBatchRequest(baseUri, context);
                }

            }
            catch (Exception e) {
                // Any failure in the batched path is rethrown as a new JsonException carrying only
                // its message.
                throw new JsonException("", StringUtils.getErrorMessage(e));
            }

        }
        else {
            this.selectItems = statement.getTable().getSelectItems();

            String command = prepareObject(context, sidName, statement, companyid);
            if (StringUtils.isNullOrEmpty(command)) {
                throw Errors.create("500", "The ObjectType must be IPPTransaction, IPPEntity, or IPPLineItem");
            }

            this.params.put("isInsert", "true");

            records.clear();
            context.execute(BatchRequestSender.operations.get(command), this.params, this);
            //note: params is set in prepareObject
            complete(false);
        }

        if (this.online) {
            // Update rows cleared records after copying their results out, so the collected
            // newRecords become the result set.
            if (addingToBatch) {
                records.clear();
                records = newRecords;
                newRecords = null;
            }
            processResults(context, companyid, realmid);
        }
    }

    /**
     * Handles one source row. params is reset and refilled from the base values in con first, so
     * values from the previous row do not carry over.
     */
    private void processRow(DataRecord row, ExecutionContext context, DataRecord con, String sidName) throws JsonException {
        if (groupLines) {
            this.lineSelectItems = new NodeList<SelectItem>();
        }

        this.params.reset(null);
        StringUtils.copyTo(con, this.params, false);

        loadRecord(row);

        String sEntity = prepareObject(context, sidName, statement, companyid);
        // Line updates run immediately instead of joining the batch body.
        if (StringUtils.equalsIgnoreCase(sEntity, "qbippUpdateObject")) {
            addingToBatch = true;
            this.params.put("IsInsert", "true");

            context.execute(operations.get(sEntity), this.params, this);

            if (batchNumber == 1) {
                newRecords = new Vector<DataRecord>();  // objects new records that is added to the queue
            }
            // Copies the last pendingCount result records, leaving out the final one when a
            // subtotal line was seen. For example, with 5 records and pendingCount 2, indexes 3
            // and 4 are copied; with a subtotal, 2 and 3.
            int firstIndex = this.subTotalExistsInBatch ? records.size() - 1 - pendingCount : records.size() - pendingCount;
            int endIndex = this.subTotalExistsInBatch ? records.size() - 1 : records.size();
            if (firstIndex >= 0 && (endIndex <= records.size())) {
                for (int count = firstIndex; count < endIndex; count++) {
                    newRecords.add(records.get(count));
                }
            }
            records.clear();
            pendingCount = 1;
            batchNumber++;

        }
        else {
            counter++;
            response = new RestWriteOperation().buildRequest(null, true, context, this.params);
            // When the batch is full, the item is appended, the body is closed and posted, and a
            // fresh body is started for the next rows.
            if (counter == batchSize) {
                appendToBatchString(response, counter, false);
                appendToBatchString(response, counter, true);
                sendBatchRequest(baseUri, context);
                counter = 0;
                batchItemRequests = new StringBuilder("<IntuitBatchRequest xmlns=\"http://schema.intuit.com/finance/v3\">\r \n");
            }
            else {
                appendToBatchString(response, counter, false);
            }
        }
    }

    /**
     * Converts the current params or select items through LineItemConverter and returns the
     * operation name. It returns qbippAddObject for transactions, entities and line items without
     * an id, and qbippUpdateObject for line items with one. For any other object type it returns
     * the passed sidName, which both callers give as empty; reassigning sidName here does not
     * reach the caller.
     */
    private String prepareObject(ExecutionContext context, String sidName, SqlStatement insertStatement, String realmid) throws JsonException {
        if (!objectType.equals("IPPTransaction") && !objectType.equals("IPPEntity")) {
            if (objectType.equals("IPPLineItem")) {
                LineItemConverter lineCtrl;
                if (this.groupLines && this.online) {
                    lineCtrl = new LineItemConverter(lineSelectItems, true);
                }
                else {
                    lineCtrl = new LineItemConverter();
                }
                lineCtrl.setLineOptions(lineOptions);
                lineCtrl.setLineContext(getLineContext(context, realmid));
                lineCtrl.setCountryCode(this.connection.getProperty("CountryCode"));
                lineCtrl.convert(insertStatement, params, context, this.online);
                String lsupdate = buildIncludeColumns(context, this, "*", realmid);
                params.put("includecolumns", lsupdate);

                String lsID = params.get(linePrefix + "id");
                if (StringUtils.isNullOrEmpty(lsID)) {
                    sidName = "qbippAddObject";
                }
                else {
                    params.put("id", lsID);
                    sidName = "qbippUpdateObject";
                }
            }
        }
        else {
            sidName = "qbippAddObject";
            if (this.online) {
                this.autoInvoice = StringUtils.toBoolean(params.get("autoinvoice"), false);
            }
            else {
                this.autoInvoice = StringUtils.toBoolean(SelectItemValues.get(selectItems, "autoinvoice"), false);
            }
            // Payment lines are built from open invoices and added as a LineAggregate column on
            // the shared statement while this row is converted. The flag is cleared so addRecord
            // stores results normally again.
            ColumnExpression payments = null;
            if (this.autoInvoice) {
                String customerRef = this.online ? params.get("customerref") : SelectItemValues.get(selectItems, "customerref");

                String lines = buildPaymentLines(customerRef);
                if (lines.equals("")) {
                    throw Errors.create("500", "No invoices with outstanding balance were found for customer {0}.", customerRef);
                }
                payments = new ColumnExpression("LineAggregate", new PlaceholderExpression(new Literal(LiteralType.STRING, lines)));
                insertStatement.getSelect().getColumns().add(payments);
                this.autoInvoice = false;
            }

            LineItemConverter lineCtrl = new LineItemConverter();
            lineCtrl.setLineOptions(lineOptions);
            lineCtrl.setLineContext(getLineContext(context, realmid));
            lineCtrl.setCountryCode(this.connection.getProperty("CountryCode"));
            lineCtrl.setEngine(this.connection.getEngine());
            lineCtrl.convert(insertStatement, params, context, this.online);
            // The payment column is taken off the shared statement again so the next row does not
            // inherit it.
            insertStatement.getSelect().getColumns().remove(payments);

            String lsUpdate = buildIncludeColumns(context, this, "*", realmid);
            params.put("includecolumns", lsUpdate);

        }
        return sidName;
    }

    /**
     * Spreads totalamt over the customer's open invoices in due-date order, paying each in full
     * until the amount runs out, and returns the concatenated Line elements. For example, 150
     * against balances 100, 80 and 40 gives lines of 100 and 50, and the third invoice gets none.
     */
    private String buildPaymentLines(String customerRef) throws JsonException {
        if (this.online) {
            autoPayInvoiceArray.clear();
        }
        double totalamt;
        if (this.online) {
            // A missing or unparsable amount becomes -1, so it fails the check below.
            totalamt = StringUtils.toDouble(this.params.get("totalamt"), -1.0);
        }
        else {
            totalamt = StringUtils.toDouble(SelectItemValues.get(selectItems, "totalamt"), -1.0);
        }

        StringBuilder payTxns = new StringBuilder();
        String template = "<Line><Amount>{0}</Amount><LinkedTxn><TxnId>{1}</TxnId><TxnType>Invoice</TxnType></LinkedTxn></Line>";

        if (StringUtils.isNullOrEmpty(customerRef)) {
            throw Errors.create("500", "A customer reference number is needed for automatic payments.");
        }
        else if (totalamt <= 0) {
            throw Errors.create("500", "Invalid amount `{0}` supplied for automatic payments.", totalamt);
        }

        DataRecord row;

        // single quotes inside the reference are escaped for the query language
        String sqlQuery = StringUtils.format("SELECT Id,Balance FROM Invoice WHERE CustomerRef = '{0}' AND Balance > '0' OrderBy DueDate STARTPOSITION 1 MAXRESULTS 1000", new String[]{customerRef.replace("'", "\\'")});
        DataRecord con = serviceContext.createItem();
        StringUtils.copyTo(this.params, con, false);
        con.put("entityname", "Invoice");
        con.put("query", sqlQuery);

        // autoInvoice is true during this call, so addRecord collects the rows into
        // autoPayInvoiceArray.
        serviceContext.execute(new QueryOperation(), con, this);

        if (autoPayInvoiceArray.size() > 0) {
            double payment, dInvoiceBal;
            // Column positions are read from the first returned row and then used for every row.
            int invoiceBalanceColumnIndex = autoPayInvoiceArray.get(0).indexOf("balance");
            int invoiceIDColumnIndex = autoPayInvoiceArray.get(0).indexOf("id");

            int i = 0;
            String invoiceid;
            while (totalamt > 0 && i < autoPayInvoiceArray.size()) {
                row = autoPayInvoiceArray.get(i++);
                dInvoiceBal = StringUtils.toDouble(row.get(invoiceBalanceColumnIndex), 0.0);
                invoiceid = row.get(invoiceIDColumnIndex);

                if (dInvoiceBal <= totalamt) {
                    payment = dInvoiceBal;
                }
                else {
                    payment = totalamt;
                }
                payTxns.append(StringUtils.format(template, new String[]{StringUtils.formatNumber(payment), invoiceid}));
                totalamt -= payment;
            }
        }

        return payTxns.toString();
    }

    /**
     * With close false it adds one create item whose bId is "bid" plus lineNumber, for example
     * bid3. With close true it only appends the closing tag and ignores xmlLineItem.
     */
    private void appendToBatchString(String xmlLineItem, int lineNumber, boolean close) {
        if (!close) {
            batchItemRequests.append("<BatchItemRequest bId=\"bid").append(StringUtils.formatInt(lineNumber)).append("\" operation=\"create\">\n").append(xmlLineItem).append("</BatchItemRequest>\n");
        }
        if (close) {
            batchItemRequests.append("</IntuitBatchRequest>");
        }
    }

    /**
     * Posts the closed body through RestWriteOperation in batch mode, using the body and URL
     * placed in params. Its results come back through addRecord because this object is the
     * handler.
     */
    private void sendBatchRequest(String batchUrl, ExecutionContext context) throws JsonException {
        this.params.put("postDataBatch", batchItemRequests.toString());
        this.params.put("batchUrl", batchUrl);
        this.params.put("isBatchOperation", "true");
        // The body is dropped once copied into params; processRow starts a new one after a full
        // batch.
        batchItemRequests = null;
        context.execute(new RestWriteOperation(), this.params, this);
    }

    /**
     * Receives every result record and every invoice row of the payment query. When autoInvoice is
     * set, the row goes only to autoPayInvoiceArray; otherwise, in the batched path, a BatchNumber
     * is attached before the row joins records.
     */
    @Override
    public void addRecord(DataRecord con)
            throws JsonException {
        if (this.online && !this.autoInvoice) {
            if (!StringUtils.isNullOrEmpty(con.get("BatchNumberOfLineItems"))) {

                // For example, a record announcing 3 lines starts a new item: the count becomes 3,
                // batchLineNumber goes from 1 to 2, and this record and the next two get
                // BatchNumber 1.
                if (countLinesInsertedInBatch == 0) {
                    countLinesInsertedInBatch = Integer.parseInt(con.get("BatchNumberOfLineItems"));
                    batchLineNumber++;
                }
                con.put("BatchNumber", StringUtils.formatInt(batchLineNumber - 1));
                countLinesInsertedInBatch--;

            }
            else {
                // Update results are numbered by batchNumber and each is marked as one successful
                // affected row.
                if (addingToBatch) {
                    if (!StringUtils.isNullOrEmpty(con.get("line_detailtype")) && StringUtils.equalsIgnoreCase(con.get("line_detailtype"), "SubTotalLineDetail")) {
                        subTotalExistsInBatch = true;
                    }
                    con.put("BatchNumber", StringUtils.formatInt(batchNumber));
                    con.put("Success", "true");
                    con.put("AffectedRows", "1");

                }
                else {
                    // A single-record result takes the current number and then advances it.
                    con.put("BatchNumber", StringUtils.formatInt(batchLineNumber++));

                }
            }
        }

        if (this.autoInvoice) {
            autoPayInvoiceArray.add(con);
        }
        else {
            this.records.add(con);
        }
    }
}
