/*
 * Holds a free-text annotation of at most 60 characters; the minimum of 0 means short text is
 * never padded.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class CommentAnnotation extends DataElementString {
    public CommentAnnotation(String comment) {
        minSize = 0;
        maxSize = 60;
        setValue(comment);

    }
    public CommentAnnotation(){
    }
}
