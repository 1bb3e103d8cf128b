/*
 * Describes the QuickBooks tables as metadata rows written through the inherited rowWriter, one
 * row per helper call, in the order of the calls. Each of the three row helpers first calls
 * addTable to fill the columns shared by every table, then adds its own columns and ends the row.
 * Parent tables are written through addTableWithChildren and name their line-item tables, while
 * the line-item tables are written through addTransactionTable and name their parent type, line
 * key and aggregate to push into. Literal values are passed through unchanged as strings, and an
 * empty string marks an unused setting.
 */
package RenviLio;

public class QuickBooksTableDefinitions extends MetadataProviderBase implements TableProvider {
	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public void defineTables(RequestContext context) throws RsbException {
		// An invalid context returns before any row is written. Otherwise initialize runs before
		// the first rowWriter call.
		if(!ContextValidator.isValid(context)) return;
		initialize(context);
		// The only row written through addTableAndFlush, so it carries just the common columns: no
		// aggregate columns, includeColumns "[_query.SelectColumns]", supportGetDeleted "true",
		// and the query-response XPath as its custom-field path.
		this.addTableAndFlush(
				"CompanyCurrency",
				"Create, update, delete, and query QuickBooks CompanyCurrency. Applicable only for those companies that enable multicurrency, a companycurrency object defines a currency that is active in the QuickBooks Online company. One or more companycurrency objects are active based on the company's multicurrency business requirements and correspond to the list displayed by the Currency Center in the QuickBooks Online UI.",
				"CompanyCurrency", "IPPEntity", "", "[_query.SelectColumns]",
				"true", "/IntuitResponse/QueryResponse/CompanyCurrency");
		// Line-item row. By position, the arguments are entity CreditMemo, object type
		// IPPLineItem, no aggregate, child tables or child keys, the select-columns include,
		// supportGetDeleted "true", CountSupportedServerside "false", parent type IPPTransaction,
		// line key Line_Id, push-on aggregate "Line", and no collection id name.
		this.addTransactionTable(
				"CreditMemoLineItems",
				"Create, update, delete, and query QuickBooks Credit Memo Line Items.",
				"CreditMemo", "IPPLineItem", "", "", "",
				"[_query.SelectColumns]", "true", "false", "IPPTransaction",
				"Line_Id", "Line", "",
				"/IntuitResponse/QueryResponse/CreditMemo");
		// Parent row for the table above. Its LineAggregate column is backed by child table
		// CreditMemoLineItems joined on Line_Id. Minor version and availableonline are left empty.
		this.addTableWithChildren(
				"CreditMemos",
				"Create, update, delete, and query QuickBooks Credit Memos.",
				"CreditMemo", "IPPTransaction", "LineAggregate",
				"CreditMemoLineItems", "Line_Id", "[_query.SelectColumns]",
				"true", "", "",
				"/IntuitResponse/QueryResponse/CreditMemo");
		// EstimateLineItems and EstimateLinkedTransactions each name the other as their child
		// table. The key here is LinkedTxn_TxnId, and the sibling uses Line_Id.
		this.addTransactionTable(
				"EstimateLineItems",
				"Create, update, delete, and query QuickBooks Estimate Line Items.",
				"Estimate", "IPPLineItem", "LinkedTxnAggregate",
				"EstimateLinkedTransactions", "LinkedTxn_TxnId",
				"[_query.SelectColumns]", "true", "false", "IPPTransaction",
				"Line_Id", "Line", "",
				"/IntuitResponse/QueryResponse/Estimate");
		// Linked-transaction row: line key LinkedTxn_TxnId, push-on aggregate "LinkedTxn", and
		// collection id name LinkedTxnId, which the line-item rows leave empty.
		this.addTransactionTable(
				"EstimateLinkedTransactions",
				"Create, update, delete, and query QuickBooks Estimate Line Items.",
				"Estimate", "IPPLineItem", "LineAggregate",
				"EstimateLineItems", "Line_Id", "[_query.SelectColumns]",
				"true", "false", "IPPTransaction", "LinkedTxn_TxnId",
				"LinkedTxn", "LinkedTxnId",
				"/IntuitResponse/QueryResponse/Estimate");
		// Aggregate columns, child tables and child line keys are comma-separated lists. Here each
		// list has two entries, one for lines and one for linked transactions.
		this.addTableWithChildren(
				"Estimates",
				"Create, update, delete, and query QuickBooks Estimates.",
				"Estimate", "IPPTransaction", "LineAggregate,LinkedTxnAggregate",
				"EstimateLineItems,EstimateLinkedTransactions",
				"Line_Id,LinkedTxn_TxnId", "[_query.SelectColumns]", "true", "", "",
				"/IntuitResponse/QueryResponse/Estimate");
		// Invoice line items follow the same sibling pattern as the estimate tables above,
		// pointing at InvoiceLinkedTransactions through LinkedTxn_TxnId.
		this.addTransactionTable(
				"InvoiceLineItems",
				"Create, update, delete, and query QuickBooks Invoice Line Items.",
				"Invoice", "IPPLineItem", "LinkedTxnAggregate",
				"InvoiceLinkedTransactions", "LinkedTxn_TxnId",
				"[_query.SelectColumns]", "true", "false", "IPPTransaction",
				"Line_Id", "Line", "",
				"/IntuitResponse/QueryResponse/Invoice");
		// Points back at InvoiceLineItems through Line_Id and carries the LinkedTxn collection
		// settings.
		this.addTransactionTable(
				"InvoiceLinkedTransactions",
				"Create, update, delete, and query QuickBooks Invoice Line Items.",
				"Invoice", "IPPLineItem", "LineAggregate", "InvoiceLineItems",
				"Line_Id", "[_query.SelectColumns]", "true", "false",
				"IPPTransaction", "LinkedTxn_TxnId", "LinkedTxn",
				"LinkedTxnId", "/IntuitResponse/QueryResponse/Invoice");

		// Invoice parent row with both aggregates and both child tables, written after its two
		// child rows.
		this.addTableWithChildren(
				"Invoices",
				"Create, update, delete, and query QuickBooks Invoices.",
				"Invoice", "IPPTransaction", "LineAggregate,LinkedTxnAggregate",
				"InvoiceLineItems,InvoiceLinkedTransactions",
				"Line_Id,LinkedTxn_TxnId", "[_query.SelectColumns]", "true", "", "",
				"/IntuitResponse/QueryResponse/Invoice");
		
		// The only row that sets a minor version, "3". Its supportGetDeleted is empty, and it has
		// no aggregates, child tables or child keys.
		this.addTableWithChildren(
				"JournalCode",
				"Create, update, delete, and query QuickBooks Journal Codes.",
				"JournalCode", "IPPEntity", "",
				"", "",
				"[_query.SelectColumns]", "", "3", "", "/IntuitResponse/QueryResponse/JournalCode");

		// Purchase-order line items use the same layout as the invoice and estimate line items.
		this.addTransactionTable(
				"PurchaseOrderLineItems",
				"Create, update, delete, and query QuickBooks Purchase Order Line Items.",
				"PurchaseOrder", "IPPLineItem", "LinkedTxnAggregate",
				"PurchaseOrderLinkedTransactions", "LinkedTxn_TxnId",
				"[_query.SelectColumns]", "true", "false", "IPPTransaction",
				"Line_Id", "Line", "",
				"/IntuitResponse/QueryResponse/PurchaseOrder");
		// Purchase-order linked transactions use the same linked-transaction layout as the invoice
		// and estimate ones.
		this.addTransactionTable(
				"PurchaseOrderLinkedTransactions",
				"Create, update, delete, and query QuickBooks Invoice Line Items.",
				"PurchaseOrder", "IPPLineItem", "LineAggregate",
				"PurchaseOrderLineItems", "Line_Id",
				"[_query.SelectColumns]", "true", "false", "IPPTransaction",
				"LinkedTxn_TxnId", "LinkedTxn", "LinkedTxnId",
				"/IntuitResponse/QueryResponse/PurchaseOrder");

		// Purchase-order parent row naming both purchase-order child tables.
		this.addTableWithChildren(
				"PurchaseOrders",
				"Create, update, delete, and query QuickBooks Purchase Orders.",
				"PurchaseOrder", "IPPTransaction",
				"LineAggregate,LinkedTxnAggregate",
				"PurchaseOrderLineItems,PurchaseOrderLinkedTransactions",
				"Line_Id,LinkedTxn_TxnId", "[_query.SelectColumns]", "true", "", "",
				"/IntuitResponse/QueryResponse/PurchaseOrder");
		// Recurring rows use entity RecurringTransaction, and their XPath goes one level deeper to
		// the wrapped transaction type. Aggregate and key names carry that type as a prefix, for
		// example Invoice_LineAggregate and Invoice_Line_Id. supportGetDeleted is empty, and the
		// child list names the recurring line-item table together with InvoiceLinkedTransactions.
		this.addTableWithChildren(
				"RecurringInvoiceTransactions",
				"Create and query QuickBooks Recurring Transaction for Invoice.",
				"RecurringTransaction", "IPPTransaction",
				"Invoice_LineAggregate,Invoice_LinkedTxnAggregate",
				"RecurringInvoiceTransactionsLineItems,InvoiceLinkedTransactions",
				"Invoice_Line_Id,LinkedTxn_Id", "[_query.SelectColumns]", "", "",
				"",
				"/IntuitResponse/QueryResponse/RecurringTransaction/Invoice");
		// Recurring line items push into a path, "Invoice/Line", instead of "Line". They leave
		// supportGetDeleted and CountSupportedServerside empty. The line key Invoice_Line_Id is
		// the same string the parent row lists as its child key.
		this.addTransactionTable(
				"RecurringInvoiceTransactionsLineItems",
				"Create and query QuickBooks Recurring Transaction Line Items for Invoice.",
				"RecurringTransaction", "IPPLineItem", "", "", "",
				"[_query.SelectColumns]", "", "", "IPPTransaction",
				"Invoice_Line_Id", "Invoice/Line", "",
				"/IntuitResponse/QueryResponse/RecurringTransaction/Invoice");
		// Same recurring layout for estimates, with keys spelled Estimate_LineId and LinkedTxnId.
		this.addTableWithChildren(
				"RecurringEstimateTransactions",
				"Create and query QuickBooks Recurring Transaction for Estimates.",
				"RecurringTransaction",
				"IPPTransaction",
				"Estimate_LineAggregate,Estimate_LinkedTxnAggregate",
				"RecurringEstimateTransactionsLineItems,EstimateLinkedTransactions",
				"Estimate_LineId,LinkedTxnId", "[_query.SelectColumns]", "",
				"", "",
				"/IntuitResponse/QueryResponse/RecurringTransaction/Estimate");
		// Pushes into "Estimate/Line" with line key Estimate_LineId.
		this.addTransactionTable(
				"RecurringEstimateTransactionsLineItems",
				"Create and query QuickBooks Recurring Transaction Line Items for Estimate.",
				"RecurringTransaction", "IPPLineItem", "", "", "",
				"[_query.SelectColumns]", "", "", "IPPTransaction",
				"Estimate_LineId", "Estimate/Line", "",
				"/IntuitResponse/QueryResponse/RecurringTransaction/Estimate");
		// Lists one aggregate and one child table but two line keys, SalesReceipt_Line_Id and
		// TaxLine_Id.
		this.addTableWithChildren(
				"RecurringSalesReceiptTransactions",
				"Create and query QuickBooks Recurring Transaction for SalesReceipt.",
				"RecurringTransaction", "IPPTransaction",
				"SalesReceipt_LineAggregate",
				"RecurringSalesReceiptTransactionsLineItems",
				"SalesReceipt_Line_Id,TaxLine_Id", "[_query.SelectColumns]", "",
				"", "",
				"/IntuitResponse/QueryResponse/RecurringTransaction/SalesReceipt");
		// Pushes into "SalesReceipt/Line" with line key SalesReceipt_LineId.
		this.addTransactionTable(
				"RecurringSalesReceiptTransactionsLineItems",
				"Create and query QuickBooks Recurring Transaction Line Items for SalesReceipt.",
				"RecurringTransaction", "IPPLineItem", "", "", "",
				"[_query.SelectColumns]", "", "", "IPPTransaction",
				"SalesReceipt_LineId", "SalesReceipt/Line", "",
				"/IntuitResponse/QueryResponse/RecurringTransaction/SalesReceipt");
		// Single aggregate, child and key for recurring credit memos.
		this.addTableWithChildren(
				"RecurringCreditMemoTransactions",
				"Create and query QuickBooks Recurring Transactions for CreditMemo.",
				"RecurringTransaction", "IPPTransaction",
				"CreditMemo_LineAggregate",
				"RecurringCreditMemoTransactionsLineItems",
				"CreditMemo_Line_Id", "[_query.SelectColumns]", "", "", "",
				"/IntuitResponse/QueryResponse/RecurringTransaction/CreditMemo");
		this.addTransactionTable(
				"RecurringCreditMemoTransactionsLineItems",
				"Create and query QuickBooks Recurring Transactions Line Items for CreditMemo.",
				"RecurringTransaction", "IPPLineItem", "", "", "",
				"[_query.SelectColumns]", "", "", "IPPTransaction",
				"CreditMemo_LineId", "CreditMemo/Line", "",
				"/IntuitResponse/QueryResponse/RecurringTransaction/CreditMemo");
		// Lists two aggregates and two keys but only one child table.
		this.addTableWithChildren(
				"RecurringDepositTransactions",
				"Create and query QuickBooks Recurring Transactions for Deposits.",
				"RecurringTransaction", "IPPTransaction",
				"Deposit_LineAggregate,Deposit_LinkedTxnAggregate",
				"RecurringDepositTransactionsLineItems",
				"Deposit_Line_Id,LinkedTxn_Id", "[_query.SelectColumns]", "",
				"", "",
				"/IntuitResponse/QueryResponse/RecurringTransaction/Deposit");
		this.addTransactionTable(
				"RecurringDepositTransactionsLineItems",
				"Create and query QuickBooks Recurring Transactions Line Items for Deposits.",
				"RecurringTransaction", "IPPLineItem", "", "", "",
				"[_query.SelectColumns]", "", "", "IPPTransaction",
				"Deposit_LineId", "Deposit/Line", "",
				"/IntuitResponse/QueryResponse/RecurringTransaction/Deposit");
		// Recurring purchases have one aggregate, one child table and one key.
		this.addTableWithChildren(
				"RecurringPurchaseTransactions",
				"Create and query QuickBooks Recurring Transaction for Purchases.",
				"RecurringTransaction", "IPPTransaction",
				"Purchase_LineAggregate",
				"RecurringPurchaseTransactionsLineItems",
				"Purchase_Line_Id", "[_query.SelectColumns]", "", "", "",
				"/IntuitResponse/QueryResponse/RecurringTransaction/Purchase");
		this.addTransactionTable(
				"RecurringPurchaseTransactionsLineItems",
				"Create and query QuickBooks Recurring Transactions Line Items for Purchases.",
				"RecurringTransaction", "IPPLineItem", "", "", "",
				"[_query.SelectColumns]", "", "", "IPPTransaction",
				"Purchase_LineId", "Purchase/Line", "",
				"/IntuitResponse/QueryResponse/RecurringTransaction/Purchase");
		// Recurring refund receipts have one aggregate, one child table and one key.
		this.addTableWithChildren(
				"RecurringRefundReceiptTransactions",
				"Create and query QuickBooks Recurring Transaction for RefundReceipt.",
				"RecurringTransaction", "IPPTransaction",
				"RefundReceipt_LineAggregate",
				"RecurringRefundReceiptTransactionsLineItems",
				"RefundReceipt_Line_Id", "[_query.SelectColumns]", "", "", "",
				"/IntuitResponse/QueryResponse/RecurringTransaction/RefundReceipt");
		this.addTransactionTable(
				"RecurringRefundReceiptTransactionsLineItems",
				"Create and query QuickBooks Recurring Transactions Line Items for RefundReceipt.",
				"RecurringTransaction", "IPPLineItem", "", "", "",
				"[_query.SelectColumns]", "", "", "IPPTransaction",
				"RefundReceipt_LineId", "RefundReceipt/Line", "",
				"/IntuitResponse/QueryResponse/RecurringTransaction/RefundReceipt");
		// The only recurring row with no aggregates, child tables or keys, and no line-item row is
		// written for it.
		this.addTableWithChildren(
				"RecurringTransferTransactions",
				"Create and query QuickBooks Recurring Transactions for Transfers.",
				"RecurringTransaction", "IPPTransaction", "", "", "",
				"[_query.SelectColumns]", "", "", "",
				"/IntuitResponse/QueryResponse/RecurringTransaction/Transfer");
		// Recurring vendor credits have one aggregate, one child table and one key, followed by
		// their line-item row.
		this.addTableWithChildren(
				"RecurringVendorCreditTransactions",
				"Create and query QuickBooks Recurring Transactions for VendorCredits.",
				"RecurringTransaction", "IPPTransaction",
				"VendorCredit_LineAggregate",
				"RecurringVendorCreditTransactionsLineItems",
				"VendorCredit_Line_Id", "[_query.SelectColumns]", "", "", "",
				"/IntuitResponse/QueryResponse/RecurringTransaction/VendorCredit");
		this.addTransactionTable(
				"RecurringVendorCreditTransactionsLineItems",
				"Create and query QuickBooks Recurring Transactions Line Items for VendorCredit.",
				"RecurringTransaction", "IPPLineItem", "", "", "",
				"[_query.SelectColumns]", "", "", "IPPTransaction",
				"VendorCredit_LineId", "VendorCredit/Line", "",
				"/IntuitResponse/QueryResponse/RecurringTransaction/VendorCredit");

		// Non-recurring line items again use supportGetDeleted "true" and CountSupportedServerside
		// "false", with a plain "Line" aggregate.
		this.addTransactionTable(
				"RefundReceiptLineItems",
				"Create, update, delete, and query QuickBooks RefundReceiptLineItems.",
				"RefundReceipt", "IPPLineItem", "", "", "",
				"[_query.SelectColumns]", "true", "false", "IPPTransaction",
				"Line_Id", "Line", "",
				"/IntuitResponse/QueryResponse/RefundReceipt");
		this.addTableWithChildren(
				"RefundReceipts",
				"Create, update, delete, and query QuickBooks RefundReceipts.",
				"RefundReceipt", "IPPTransaction", "LineAggregate",
				"RefundReceiptLineItems", "Line_Id", "[_query.SelectColumns]",
				"true", "", "",
				"/IntuitResponse/QueryResponse/RefundReceipt");
		// Same line-item layout for sales receipts.
		this.addTransactionTable(
				"SalesReceiptLineItems",
				"Create, update, delete, and query QuickBooks Sales Receipt Line Items.",
				"SalesReceipt", "IPPLineItem", "", "", "",
				"[_query.SelectColumns]", "true", "false", "IPPTransaction",
				"Line_Id", "Line", "",
				"/IntuitResponse/QueryResponse/SalesReceipt");

		// Lists one child table with two keys, Line_Id and TaxLine_Id.
		this.addTableWithChildren(
				"SalesReceipts",
				"Create, update, delete, and query QuickBooks Sales Receipts.",
				"SalesReceipt", "IPPTransaction", "LineAggregate",
				"SalesReceiptLineItems", "Line_Id,TaxLine_Id",
				"[_query.SelectColumns]", "true", "", "",
				"/IntuitResponse/QueryResponse/SalesReceipt");
	}

	/**
	 * Fills the twelve columns shared by every row. Catalog and schema come from the connection,
	 * and supportscustomfield is always "true". It does not end the row, so the caller's extra
	 * columns land in the same row; every caller must call endRow afterwards.
	 */
	private void addTable(String tableName, String description, String entityName, String objectType, String aggregateColumns, String includeColumns, String supportGetDeleted, String customFieldXPath) throws RsbException 
	{
		rowWriter.put("TableName",tableName);
		rowWriter.put("TableType","TABLE");
		rowWriter.put("Description",description);
		rowWriter.put("BaseCatalogName",connection.getCatalog());
		rowWriter.put("BaseSchemaName",connection.getSchema());
		rowWriter.put("other:entityname",entityName);
		rowWriter.put("other:objecttype",objectType);
		rowWriter.put("other:aggregatecolumns",aggregateColumns);
		rowWriter.put("other:includecolumns",includeColumns);
		rowWriter.put("other:supportgetdeleted",supportGetDeleted);
		rowWriter.put("other:supportscustomfield","true");
		rowWriter.put("other:customfieldxpath",customFieldXPath);
	
	}
	/**
	 * Ends the row straight after the common columns.
	 */
	private void addTableAndFlush(String tableName, String description, String entityName, String objectType, String aggregateColumns, String includeColumns, String supportGetDeleted, String customFieldXPath) throws RsbException 
	{
		this.addTable(tableName, description, entityName, objectType, aggregateColumns, includeColumns, supportGetDeleted, customFieldXPath);
		rowWriter.endRow();
	}
	/**
	 * Adds the child-table, minor-version and availableonline columns, then ends the row. These
	 * rows get no parenttype, linekey or CountSupportedServerside columns.
	 */
	private void addTableWithChildren(String tableName, String description, String entityName, String objectType, String aggregateColumns, String childTables, String childLineKeys, String includeColumns, String supportGetDeleted, String minorVersion, String availableOnline, String customFieldXPath) throws RsbException 
	{
		this.addTable(tableName, description, entityName, objectType, aggregateColumns,includeColumns, supportGetDeleted, customFieldXPath);
		rowWriter.put("other:childtables",childTables);
		rowWriter.put("other:childlinekeys",childLineKeys);
		rowWriter.put("other:minorversion",minorVersion);
		rowWriter.put("other:availableonline",availableOnline);
		rowWriter.endRow();
	}
	/**
	 * Adds the child-table columns plus the line-item columns (server-side count flag, parent
	 * type, line key, push-on aggregate, collection id name), then ends the row.
	 */
	private void addTransactionTable(String tableName, String description, String entityName, String objectType, String aggregateColumns, String childTables, String childLineKeys, String includeColumns, String supportGetDeleted, String countSupportedServerside, String parentType, String lineKey, String pushOnAggregate, String collectionIdName, String customFieldXPath) throws RsbException 
	{
		this.addTable(tableName, description, entityName, objectType, aggregateColumns,includeColumns, supportGetDeleted, customFieldXPath);
		rowWriter.put("other:childtables",childTables);
		rowWriter.put("other:childlinekeys",childLineKeys);
		rowWriter.put("other:CountSupportedServerside",countSupportedServerside);
		rowWriter.put("other:parenttype",parentType);
		rowWriter.put("other:linekey",lineKey);
		rowWriter.put("other:pushonaggregate",pushOnAggregate);
		rowWriter.put("other:collectionidname",collectionIdName);
		rowWriter.endRow();
	}

}
