/*
 * Table cell editor for TristateState values that edits through a centred TristateCheckBox and
 * reports the box's state as the cell value.
 */
package com.talribex.ui.common;

import com.talribex.common.TristateState;

import javax.swing.DefaultCellEditor;
import javax.swing.SwingConstants;

/**
 * Cell editor for tristate values in JTables
 */
class TristateEditor extends DefaultCellEditor
{

  public TristateEditor()
  {
    super(new TristateCheckBox(""));
    final TristateCheckBox checkBox = (TristateCheckBox) editorComponent;

    // The delegate set up by the superclass constructor is detached so only the replacement
    // delegate reacts to the check box.
    if (null != this.delegate)
      checkBox.removeActionListener(this.delegate);
    this.delegate = new EditorDelegate() {
      public void setValue(Object value) {
        // Values that are not a TristateState leave the check box state unchanged.
        if (value instanceof TristateState)
          checkBox.getTristateModel().setState((TristateState) value);
      }

      public Object getCellEditorValue() {
        return checkBox.getState();
      }
    };
    checkBox.addActionListener(this.delegate);
    checkBox.setHorizontalAlignment(SwingConstants.CENTER);
  }

}
