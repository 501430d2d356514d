/* Stand-in for the pen's runtime: a penlet refused a change of its state. */
package com.belravan.penlet;

public class PenletStateChangeException extends Exception
{
}
