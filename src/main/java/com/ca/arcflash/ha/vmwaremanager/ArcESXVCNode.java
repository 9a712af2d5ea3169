/*
 * An empty public class with only the implicit default constructor and no state.
 */
package com.ca.arcflash.ha.vmwaremanager;

public class ArcESXVCNode
{
}
