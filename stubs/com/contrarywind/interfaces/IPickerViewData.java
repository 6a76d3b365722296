// Stands in for Android-PickerView's IPickerViewData (com.contrarywind.interfaces): an option that names
// itself in the picker; other options show their toString().
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
