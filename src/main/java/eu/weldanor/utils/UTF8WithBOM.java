package eu.weldanor.utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A PrintWriter that writes UTF-8 to a file after a byte order mark, so that spreadsheet
 * programs detect the encoding.
 */
public class UTF8WithBOM extends PrintWriter {

    public UTF8WithBOM(Path path) throws IOException {
        super(Files.newBufferedWriter(path, StandardCharsets.UTF_8));
        write('\uFEFF');
    }
}
