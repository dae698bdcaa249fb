// Stand-in for the host platform's dynamic text list field.
package kd.bos.entity.datamodel;

public class DynamicTextListField extends ListField {
}
