/*
 * Streams a feed file from disk into a FeedParser and turns parser errors and I/O failures into
 * JsonException. Each read call resolves the path through the script context, builds a fresh
 * parser, feeds it chunk by chunk and closes the stream whether or not reading succeeds.
 */
package RenviLio;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileFeedReader implements FeedSource
{
	private String fileSuffix;
	private FeedParser parser;
	private String baseDirectory;

	public FileFeedReader(String baseDir)
	{
		fileSuffix = "";
		parser = null;
		baseDirectory = baseDir;
	}

	@Override
	public void read(ScriptContext context, boolean noData)
			throws JsonException
	{
		// fileSuffix stays empty in the shown code, so the path is the base directory as given.
		String fullPath = baseDirectory + fileSuffix;
		InputStream inputStream = null;
		try
		{
			byte cacheBuf[] = new byte[0x800];
			int i = 0;
			String fileName = fullPath;
 
			if (fileName.startsWith("file://"))
			{
				fileName = fileName.substring(7);
			}
 
			fileName = PathResolver.resolve(context, fileName);
			inputStream = new FileInputStream(fileName);
			parser = new FeedParser(context);
			do
			{
				if ((i = inputStream.read(cacheBuf)) == -1)
				{
					break;
				}

				String data = TextDecoder.decode(cacheBuf, 0, i);
 
				// The parser receives the file in pieces of at most 2048 bytes, each passed on
				// byte for byte; the parser decodes them together.
				parser.write(data);
			} while (true);

			if (parser.getErrorCode() != null)
			{
				throw new JsonException(parser.getErrorCode(), parser.getErrorMessage());
			}
		}
 
		catch (IOException f)
		{
			throw new JsonException("rsb:call", "The feed file " + fullPath + " could not be read because of the following error. " + ErrorText.describe(f));
		}
 
		finally
		{
			try
			{
				if (inputStream != null)
				{
					inputStream.close();
				}
			}
			catch (IOException g) { }
		}

	}
}
