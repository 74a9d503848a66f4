// Stand-in for Kingdee Cosmic kd.hr.impt.common.plugin.HRImportPlugin, written from the project's callers.
package kd.hr.impt.common.plugin;

/** Plug-in of the HR import engine; the engine raises these in the order declared. */
public interface HRImportPlugin {

    default void afterLoadStartPage(AfterLoadStartPageEventArgs args) {
    }

    default void afterInitContext(AfterInitContextArgs args) {
    }

    default void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
    }

    default void beforeTemplateValidate(BeforeTemplateValidateEventArgs args) {
    }

    default void beforeLoadEntity(BeforeLoadEntityEventArgs args) {
    }

    default void afterDataTempStore(AfterDataTempStoreArgs args) {
    }

    default void afterConvertDynamicObjects(AfterConvertDynamicObjectsEventArgs args) {
    }
}
