/*
 * Holds one entry that is either an action argument or a state variable; kind records which group
 * of fields the last setter call filled.
 */
package server;

import android.util.Log;

public final class XmlItem
{	public final static int KIND_ARGUMENT	= 1;
	public final static int KIND_STATE_VAR	= 2;
	/**
	 * Stays 0 until a setter runs; switching kind never clears the other group's fields.
	 */
	public int kind					=0;
	public String argName			="";
	public String direction			="";
	public String relatedStateVar	="";
	public String sendEvents		="";
	public String stateVarName		="";
	public String dataType			="";
	/**
	 * Null means no allowed-value list; setStateVar stores the given array reference as is.
	 */
	public String[] allowedValues	=null;
	
	private void setArgument(String pArgName, String pDirection, String pRelatedStateVar)
	{	try
		{	kind		= KIND_ARGUMENT;
			argName		= pArgName;
			direction	= pDirection;
			relatedStateVar	= pRelatedStateVar;
		}
		catch (Exception ex)
		{	Log.e("REMOTECONTROL","XmlItem setArgument()"+ex);
		}
	}
	/**
	 * Passing null resets allowedValues even if an earlier call set a list.
	 */
	private void setStateVarWithoutList(String pSendEvents, String pStateVarName, String pDataType)
	{	setStateVar(pSendEvents,pStateVarName,pDataType,null);
	}
	public final void setStateVar(String pSendEvents, String pStateVarName, String pDataType, String[] pAllowedValues)
	{	try
		{	kind					= KIND_STATE_VAR;
			sendEvents				= pSendEvents;
			stateVarName			= pStateVarName;
			dataType				= pDataType;
			allowedValues			= pAllowedValues;
		}
		catch (Exception ex)
		{	Log.e("REMOTECONTROL","XmlItem setStateVar()"+ex);
		}
	}
}
