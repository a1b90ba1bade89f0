/*
 * An empty package-private class with no fields or methods.
 */
package com.brimerex.ui;

class DragLayerObject {
}
