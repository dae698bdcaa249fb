// Stand-in for the host platform's listener of data-model value and row changes.
package kd.bos.entity.datamodel.events;

public interface IDataModelChangeListener {
	default void beforePropertyChanged(PropertyChangedArgs e) {
	}

	default void propertyChanged(PropertyChangedArgs e) {
	}

	default void afterAddRow(AfterAddRowEventArgs e) {
	}
}
