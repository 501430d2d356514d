/* Stand-in for the pen's runtime: answers service requests from other penlets. */
package com.belravan.event;

public interface RequestListener
{
    byte[] onRequest(byte[] request);
}
