/*
 * Declares an empty public class with no fields or methods.
 */
package com.mivetor.appointmentmanager.Common;

public class DocumentViewer {
}
