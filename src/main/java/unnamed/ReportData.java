package unnamed;

import java.util.List;

/** A report to export or print: its format, title, file name and rows of cells. */
public final class ReportData {
    public final String format;
    public final String title;
    public final String name;
    public final List<List<Object>> rows;

    public ReportData(String format, String title, String name, List rows) {
        this.format = format;
        this.title = title;
        this.name = name;
        this.rows = rows;
    }
}
