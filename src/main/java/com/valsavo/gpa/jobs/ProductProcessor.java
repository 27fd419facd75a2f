/*
 * Declares ProductProcessor as an empty class with no fields or methods.
 */
package com.valsavo.gpa.jobs;

public class ProductProcessor{
}
