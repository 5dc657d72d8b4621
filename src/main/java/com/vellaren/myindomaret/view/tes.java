/*
 * Declares an empty public class with no fields or methods.
 */
package com.vellaren.myindomaret.view;

public class tes {
    }
