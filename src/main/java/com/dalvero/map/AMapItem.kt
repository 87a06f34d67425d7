/*
 * Base class that gives every map item a string id, fixed at construction.
 */
package com.dalvero.map

abstract class AMapItem (val  id : String) {

}
