// Stand-in for Kingdee Cosmic kd.bos.form.plugin.AbstractMobFormPlugin, written from the project's callers.
package kd.bos.form.plugin;

public abstract class AbstractMobFormPlugin extends AbstractFormPlugin {
}
