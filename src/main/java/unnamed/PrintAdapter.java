/*
 * Hands a report to the platform print framework. onLayout declares one document named after the
 * report's title, and onWrite writes the PDF that DocumentWriteTask.writePdf builds into the
 * descriptor the framework gives.
 */
package unnamed;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileOutputStream;
import java.io.IOException;

/** The print job of a report: the same PDF as its export. */
public final class PrintAdapter extends PrintDocumentAdapter {
    public final ReportData report;

    public PrintAdapter(ReportData report) {
        this.report = report;
    }

    @Override
    public final void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancel, LayoutResultCallback callback, Bundle extras) {
        // No page count is given; true reports the layout as changed.
        callback.onLayoutFinished(new PrintDocumentInfo.Builder(report.title + ".pdf").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
    }

    @Override
    public final void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancel, WriteResultCallback callback) {
        try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            // The whole document is written whatever pages were asked for, so ALL_PAGES is what is
            // reported.
            DocumentWriteTask.writePdf(report, out);
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (IOException e) {
            // A failed write passes only the exception's message to the framework.
            callback.onWriteFailed(e.getMessage());
        }
    }
}
