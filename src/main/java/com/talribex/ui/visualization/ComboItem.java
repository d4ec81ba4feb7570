package com.talribex.ui.visualization;

/**
 * A combo box entry pairing a value with its display label.
 */
class ComboItem<T> {
    final T value;
    private final String label;

    ComboItem(T value, String label) {
        this.value = value;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
