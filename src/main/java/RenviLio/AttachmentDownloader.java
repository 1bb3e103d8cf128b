/*
 * Downloads one stored attachment using two HTTP calls. execute first queries the Attachable with
 * the given id and parses the JSON reply with this object as listener, so readContext fills
 * downloadFileName and tempDownloadUri from the matched item. A second GET to that temporary URI
 * then fetches the bytes. The bytes are saved under DownloadFolder, written to a caller stream, or
 * returned as base64. FileName is set as output in every case before the result is pushed.
 */
package RenviLio;

import java.io.OutputStream;
import java.util.ArrayList;

public class AttachmentDownloader extends RestOperation implements Operation, ResponseHandler {

  @Override
  public String getDescription() {
    return null;
  }

  /**
   * Both start empty so the check after parsing can tell that no Attachable item was read.
   */
  private String downloadFileName = "";
  private String tempDownloadUri = "";

  @Override
  public void setAttachments(ArrayList<DataRecord> records) {

  }

  @Override
  public void execute(ExecutionContext ctx) throws JsonException {
    context = ctx;
    initialize(true);
    String lcBaseUrl;
    String entityId, attachmentId, destinationFolder;

    lcBaseUrl = StringUtils.isNullOrEmpty(context.getInput("CustomBaseURL")) ? "https://quickbooks.api.intuit.com" : context.getInput("CustomBaseURL");
    // The sandbox host replaces any CustomBaseURL when usesandbox reads as true.
    if (!StringUtils.isNullOrEmpty(context.getInput("usesandbox")) && StringUtils.toBoolean(context.getInput("usesandbox"), false)) {
      lcBaseUrl = "https://sandbox-quickbooks.api.intuit.com";
    }
    boolean useAuth = true;
    entityId = context.getInput("realmid");

    attachmentId = context.getInput("AttachmentId");

    destinationFolder = context.getInput("DownloadFolder");

    String lcCompanyUrl = lcBaseUrl + "/v3/company/" + entityId;

    // 0 = save to folder, 1 = write to the supplied stream, 2 = return as base64
    int downloadOption;

    OutputStream lcOutputStream = (OutputStream) ctx.getObject("stream:FileStream");
    // A folder takes priority over a supplied stream, and only the folder case needs the disk
    // permission check.
    if (!StringUtils.isNullOrEmpty(destinationFolder)) {
      downloadOption = 0;

      ((DriverConnection) ctx.getObject("connection")).checkPermission("diskio", "DownloadAttachment");
    }
    else {
      if (lcOutputStream != null)
        downloadOption = 1;
      else
        downloadOption = 2;
    }

    //1. query the attachable to get its download uri
    DataRecord lcContext = context.getItem();
    RestOperation.HttpCall lcRequest = new RestOperation.HttpCall(context, lcContext);

    // single quotes inside the id are escaped for the query language
    String lcQuotedId = attachmentId == null ? null : attachmentId.replace("'", "\\'");
    String sqlQuery = "SELECT * FROM Attachable WHERE Id = '" + lcQuotedId + "'";
    sqlQuery = StringUtils.urlEncode(sqlQuery);
    // After urlEncode, "*" becomes %2A and "%3d" becomes %3D; this exact string is both signed and
    // set as the request URL.
    String lcEncodedQuery = sqlQuery.replace("*", "%2A");
    lcEncodedQuery = lcEncodedQuery.replace("%3d", "%3D");
    String lcQualifiedRequest = lcCompanyUrl + "/query?query=" + lcEncodedQuery;
    if (useAuth) {
      // The signature covers the method and the full query URL, so it must be computed from the
      // same string that is set on the request below.
      String lcAuthHeader = OAuthSigner.sign(authSettings, "GET", lcQualifiedRequest);
      lcRequest.request.setHeader("Authorization", lcAuthHeader);
    }
    lcRequest.request.setContentType("application/json");
    lcRequest.request.setUrl(lcQualifiedRequest);

    PathUtils lcParser = new PathUtils(ctx);
    lcParser.setListener(this);
    lcParser.setStrict(false);
    lcParser.setEncoding(lcRequest.client.getCharset());
    lcParser.setFormat("json");

    lcRequest.client.send();

    // The parser calls readContext for each item under this path; when there are several items,
    // the last one's values remain.
    lcParser.parse(lcRequest.getResponseStream(), "/json/QueryResponse/Attachable");
    if (StringUtils.isNullOrEmpty(tempDownloadUri))
      throw Errors.create("DownloadAttachment", StringUtils.isNullOrEmpty(attachmentId) ? "No AttachmentId was given." : "No attachment file was found for the AttachmentId '{0}'.", attachmentId);

    //2. download the attachment

    lcRequest = new RestOperation.HttpCall(context, lcContext);

    // Only the temporary URI returned by the query is requested, and no Authorization header is
    // set on this call.
    lcRequest.request.setUrl(tempDownloadUri);

    if (downloadOption == 1) {
      // For option 1 the body goes straight into the caller's stream, so no response bytes are
      // read afterwards.
      lcRequest.request.setOutputStream(lcOutputStream);
    }
    lcRequest.client.send();

    if (downloadOption == 0) {
      // Only the last part of the name is used, so the file stays in the folder.
      FileSaver.save(context, lcRequest.getResponseBytes(), StringUtils.combinePath(destinationFolder, new java.io.File(downloadFileName).getName()), 2);
    }
    else if (downloadOption == 2) {
      context.setOutput("Base64EncodedData", StringUtils.toBase64(lcRequest.getResponseBytes()));
    }

    context.setOutput("FileName", downloadFileName);

    ctx.pushOutput();

  }

  /**
   * Listener callback run by the parser for each matched item; it copies FileName and
   * TempDownloadUri from the current item.
   */
  @Override
  public void readContext(ExecutionContext ctx) throws JsonException {

    DataRecord lcActivityContext = ctx.getCurrentItem();
    downloadFileName = lcActivityContext.get("FileName");
    tempDownloadUri = lcActivityContext.get("TempDownloadUri");
  }
}
