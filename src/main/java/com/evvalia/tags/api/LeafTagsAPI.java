/*
 * Declares an empty public class with no fields or methods.
 */
package com.evvalia.tags.api;

public class LeafTagsAPI {
}
