/**
 * Reads a text file into lines. load takes the file either as plain one-byte characters or as
 * UTF-8, keeps at most maxLines lines of at most maxLineLength characters each, and drops the
 * previous file. line(n) counts the file's first line as 1 and gives null past the last line.
 */
public final class TextFileReader
{
    private String[] lines = new String[0];
    private int lineCount = 0;

    public final void load(
      java.io.InputStream pPlain,
      java.io.InputStream pUtf8,
      int maxLineLength,
      int maxLines) throws java.io.IOException
    {
        java.io.Reader pReader = pPlain != null
            ? new java.io.InputStreamReader(pPlain, "ISO-8859-1")
            : new java.io.InputStreamReader(pUtf8, "UTF-8");
        lines = new String[maxLines];
        lineCount = 0;
        StringBuffer sb = new StringBuffer();
        int c;
        while (lineCount < maxLines && (c = pReader.read()) != -1)
        {
            if (c == '\n')
            {
                lines[lineCount++] = sb.toString();
                sb.setLength(0);
            }
            else if (c != '\r' && sb.length() < maxLineLength)
            {
                sb.append((char) c);
            }
        }
        // the last line may end without a line break
        if (lineCount < maxLines && sb.length() > 0)
        {
            lines[lineCount++] = sb.toString();
        }
    }

    public final String line(int n)
    {
        return (n < 1 || n > lineCount) ? null : lines[n - 1];
    }
}
