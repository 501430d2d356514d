/* Stand-in for the pen's runtime: a printed document. */
package com.belravan.afp;

public class Document
{
}
