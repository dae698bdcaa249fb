// Stand-in for the host platform's embedded sub-entry grid control.
package kd.bos.form.control;

public class EmbedSubEntryGrid extends EntryGrid {
}
