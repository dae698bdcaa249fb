// Stand-in for the host platform's kinds of sequence columns in a list.
package kd.bos.list;

public enum SeqColumnType {
	None, EntitySeq, EntryEntitySeq
}
