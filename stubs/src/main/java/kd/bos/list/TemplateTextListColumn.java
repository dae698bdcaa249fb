// Stand-in for the host platform's list column whose text comes from a template.
package kd.bos.list;

public class TemplateTextListColumn extends ListColumn {
}
