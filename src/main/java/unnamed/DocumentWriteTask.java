/*
 * Writes a report's rows to the document behind a content Uri and answers Boolean.TRUE. A format
 * of "csv" gives comma-separated text and "xlsx" gives a workbook, each built inline from
 * report.rows. Any other format goes to writePdf, which builds a small PDF by hand; it is static
 * so PrintAdapter can print the same bytes. The text helper turns each cell into a string, with
 * null as empty. An IOException leaves invoke as an unchecked exception, so the runner of the task
 * sees a failure rather than a value.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;

import org.dhatim.fastexcel.Workbook;
import org.dhatim.fastexcel.Worksheet;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

/** Writes a report to the document that the user picked, in its format, and answers true. */
public final class DocumentWriteTask implements Function0<Object> {
    /**
     * Matches the font's WinAnsiEncoding, so each byte written selects the glyph that encoding
     * gives it.
     */
    private static final Charset PDF_TEXT = Charset.forName("windows-1252");
    /**
     * With a leading of 14 points and a start at y 555, the 36th line of a page sits at y 65,
     * still inside the page.
     */
    private static final int LINES_PER_PAGE = 36;

    public final Activity activity;
    public final Uri uri;
    public final ReportData report;

    public DocumentWriteTask(Activity activity, Uri uri, ReportData report, int kind) {
        this.activity = activity;
        this.uri = uri;
        this.report = report;
    }

    @Override
    public final Object invoke() {
        // Mode "wt" truncates, so a shorter report leaves no bytes of an earlier file behind.
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri, "wt")) {
            if (report.format.equals("csv")) {
                StringBuilder csv = new StringBuilder();
                for (List<Object> row : report.rows) {
                    for (int c = 0; c < row.size(); c++) {
                        String cell = text(row.get(c));
                        // (?s) lets . cross line breaks, so a cell is quoted when a comma, quote,
                        // CR or LF appears anywhere in it.
                        boolean quote = cell.matches("(?s).*[,\"\r\n].*");
                        // Inner quotes are doubled inside the quotes, so the cell say "hi" is
                        // written as "say ""hi""".
                        csv.append(c > 0 ? "," : "").append(quote ? '"' + cell.replace("\"", "\"\"") + '"' : cell);
                    }
                    // Every row ends with CRLF, the last one too.
                    csv.append("\r\n");
                }
                out.write(csv.toString().getBytes(StandardCharsets.UTF_8));
            } else if (report.format.equals("xlsx")) {
                Workbook workbook = new Workbook(out, "ChoyxonaGO", "1.0");
                Worksheet sheet = workbook.newWorksheet("Report");
                for (int r = 0; r < report.rows.size(); r++) {
                    for (int c = 0; c < report.rows.get(r).size(); c++) {
                        Object cell = report.rows.get(r).get(c);
                        // Numbers go in as numeric cells and everything else as text, so 42 stays
                        // a number in the sheet.
                        if (cell instanceof Number) {
                            sheet.value(r, c, (Number) cell);
                        } else {
                            sheet.value(r, c, text(cell));
                        }
                    }
                }
                // Writes the workbook's remaining parts; without it the file is incomplete.
                workbook.finish();
            } else {
                // Every format other than csv and xlsx is written as PDF.
                writePdf(report, out);
            }
        } catch (IOException e) {
            // invoke cannot throw a checked exception, so the failure is wrapped;
            // SwitchingRunnable turns it into a TASK_FAILED error.
            throw new UncheckedIOException(e);
        }
        return Boolean.TRUE;
    }

    private static String text(Object cell) {
        return cell == null ? "" : String.valueOf(cell);
    }

    /** Writes the report as A4 landscape PDF pages: the title, then a line a row, in Helvetica. */
    public static void writePdf(ReportData report, OutputStream out) throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add(report.title);
        for (List<Object> row : report.rows) {
            List<String> cells = new ArrayList<>();
            row.forEach(cell -> cells.add(text(cell)));
            lines.add(String.join("    ", cells));
        }
        // Rounds up: a title and 41 rows make 42 lines, and (42 + 35) / 36 = 2 pages.
        int pages = (lines.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE;
        List<String> objects = new ArrayList<>();
        // Object numbers are list index plus one: 1 is the catalog, 2 the page tree, 3 the font.
        objects.add("<</Type/Catalog/Pages 2 0 R>>");
        // The page tree is a placeholder until every page and the page count are known.
        objects.add("");
        objects.add("<</Type/Font/Subtype/Type1/BaseFont/Helvetica/Encoding/WinAnsiEncoding>>");
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) {
            StringBuilder content = new StringBuilder("BT /F1 11 Tf 14 TL 40 555 Td\n");
            for (String line : lines.subList(p * LINES_PER_PAGE, Math.min(lines.size(), (p + 1) * LINES_PER_PAGE))) {
                // The round trip turns any character that windows-1252 lacks into '?', so every
                // character becomes exactly one byte and character counts equal the byte counts
                // used in Length and the xref.
                String shown = new String(line.getBytes(PDF_TEXT), PDF_TEXT);
                // Backslashes are escaped first so that the backslashes added before parentheses
                // are not doubled; "Hisobot (kun)" becomes "Hisobot \(kun\)".
                content.append('(').append(shown.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
            }
            // The next object number is the size plus one: on the first page 3 objects exist, so
            // the page is object 4 and its content stream object 5.
            kids.append(objects.size() + 1).append(" 0 R ");
            objects.add("<</Type/Page/Parent 2 0 R/Resources<</Font<</F1 3 0 R>>>>/Contents " + (objects.size() + 2) + " 0 R>>");
            // Length counts the content plus the two characters of the "ET" appended after it.
            objects.add("<</Length " + (content.length() + 2) + ">>\nstream\n" + content + "ET\nendstream");
        }
        // The MediaBox is 842 by 595 points, landscape A4, shared by all pages through the page
        // tree.
        objects.set(1, "<</Type/Pages/Kids[" + kids + "]/Count " + pages + "/MediaBox[0 0 842 595]>>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // The count covers object 0, the head of the free list, plus every real object.
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            // Each offset is taken before its object is appended, so it points at that object's "n
            // 0 obj" line, in the ten-digit field of a cross-reference entry.
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        // startxref must hold the offset of the xref keyword, which is where the table begins.
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<</Size ").append(objects.size() + 1).append("/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        out.write(pdf.toString().getBytes(PDF_TEXT));
    }
}
