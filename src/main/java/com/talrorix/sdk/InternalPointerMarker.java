package com.talrorix.sdk;

/**
 * Marks a constructor argument as a raw native pointer whose ownership passes to the new wrapper.
 */
enum InternalPointerMarker {
  RAW_PTR;
}
