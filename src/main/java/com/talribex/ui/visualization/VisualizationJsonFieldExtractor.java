/*
 * Resolves a field expression against a parsed JSON node and returns the value's scalar text. The
 * form of the expression picks the lookup. A leading slash means a JSON Pointer; a dot means a
 * dotted path whose segments index arrays when the current node is an array. Anything else is a
 * plain field name, looked up in an object or searched through array elements in order. Each
 * failure, whether a missing field, an object, an array or a blank value, raises a
 * VisualizationException with a localized message.
 */
package com.talribex.ui.visualization;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Extracts a scalar value from a JSON structure.
 */
class VisualizationJsonFieldExtractor {
  static String extract(JsonNode node, String expression) throws VisualizationException {
    // A null expression becomes empty text, which goes to the plain field-name lookup.
    String fieldExpression = expression == null ? "" : expression.trim();
    JsonNode value;

    if (fieldExpression.startsWith("/"))
      value = findByJsonPointer(node, fieldExpression);
    else
      if (fieldExpression.indexOf('.') >= 0)
        value = findByDottedPath(node, fieldExpression);
      else
        value = findByLegacyFieldName(node, fieldExpression);

    return scalarText(value);
  }

  private static JsonNode findByJsonPointer(JsonNode node, String pointer) throws VisualizationException {
    JsonNode value;

    try {
      // A pointer that cannot be parsed is reported the same way as a missing field.
      value = node.at(pointer);
    }
    catch (IllegalArgumentException ex) {
      throw new VisualizationException("visualization_error_json_field_not_found", pointer);
    }

    if (value.isMissingNode())
      throw new VisualizationException("visualization_error_json_field_not_found", pointer);

    return value;
  }

  private static JsonNode findByDottedPath(JsonNode node, String path) throws VisualizationException {
    JsonNode current = node;
    // The -1 limit keeps empty segments, so "a." or "a..b" fails on the empty-segment check
    // instead of being ignored.
    String[] segments = path.split("\\.", -1);

    for (String segment : segments) {
      // current is null when an earlier object had no field for the previous segment.
      if (segment.length() < 1 || current == null || current.isMissingNode())
        throw new VisualizationException("visualization_error_json_field_not_found", path);

      if (current.isObject())
        current = current.get(segment);
      else
        if (current.isArray()) {
          int index = arrayIndex(segment, path);
          // An index past the end gives null, which the next loop step or the final check rejects.
          // For example, "items.1.price" on a one-element array fails here.
          current = index >= current.size() ? null : current.get(index);
        }
        else
          throw new VisualizationException("visualization_error_json_field_not_found", path);
    }

    if (current == null || current.isMissingNode())
      throw new VisualizationException("visualization_error_json_field_not_found", path);

    return current;
  }

  /**
   * A negative number is rejected the same way as non-numeric text.
   */
  private static int arrayIndex(String segment, String path) throws VisualizationException {
    try {
      int index = Integer.parseInt(segment);
      if (index < 0)
        throw new NumberFormatException(segment);

      return index;
    }
    catch (NumberFormatException ex) {
      throw new VisualizationException("visualization_error_json_field_not_found", path);
    }
  }

  private static JsonNode findByLegacyFieldName(JsonNode node, String fieldName) throws VisualizationException {
    JsonNode value = findLegacyValue(node, fieldName);
    if (value == null)
      throw new VisualizationException("visualization_error_json_field_not_found", fieldName);

    return value;
  }

  /**
   * Descends only through nested arrays, depth first, and returns the first match; it does not
   * look inside an object's other fields. A JSON null value comes back as a node, not as Java
   * null.
   */
  private static JsonNode findLegacyValue(JsonNode node, String fieldName) {
    if (node.isObject())
      return node.get(fieldName);
    else
      if (node.isArray()) {
        for (JsonNode arrayElement : node) {
          JsonNode value = findLegacyValue(arrayElement, fieldName);
          if (value != null)
            return value;
        }
      }

    return null;
  }

  private static String scalarText(JsonNode value) throws VisualizationException {
    if (value.isObject())
      throw new VisualizationException("visualization_error_json_field_is_object");

    if (value.isArray())
      throw new VisualizationException("visualization_error_json_field_is_array");

    // A JSON null becomes empty text and is rejected just like a whitespace-only string.
    String text = value.isNull() ? "" : value.asText();
    if (text.trim().length() < 1)
      throw new VisualizationException("visualization_error_empty_field_value");

    return text;
  }
}
