// Stand-in for the host platform's plug-in that handles the share entries of a mobile page's context menu.
package kd.bos.form.plugin;

public class YzjContextMenuClickPlugin extends AbstractFormPlugin {
}
