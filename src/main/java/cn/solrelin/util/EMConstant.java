/*
 * Holds two shared string constants, a namespace value and a version code.
 */
package cn.solrelin.util;

public class EMConstant
{
	public static final String NAMESPACE 		= "0.0.0.0";
	public static final String VERSION_CODE 	= "1.4";
}
