// Stand-in for Kingdee Cosmic kd.hr.expt.common.plugin.BeforeCreateHeaderColumnEventArgs, written from the project's callers.
package kd.hr.expt.common.plugin;

import java.util.List;

import kd.hr.hies.business.export.ExportHeaderWriterFormat;

/** Before the header is written: plug-ins may add columns. */
public class BeforeCreateHeaderColumnEventArgs {
    private final List<ExportHeaderWriterFormat> headerWriterFormats;
    private final String extParams;

    public BeforeCreateHeaderColumnEventArgs(List<ExportHeaderWriterFormat> headerWriterFormats, String extParams) {
        this.headerWriterFormats = headerWriterFormats;
        this.extParams = extParams;
    }

    public List<ExportHeaderWriterFormat> getHeaderWriterFormats() {
        return headerWriterFormats;
    }

    public String getExtParams() {
        return extParams;
    }
}
