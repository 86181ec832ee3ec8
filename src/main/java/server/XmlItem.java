package server;

import android.util.Log;

/**
 * kind tells which field group is meaningful. The setters do not clear the other group's fields.
 */
public final class XmlItem
{	public final static int KIND_ARGUMENT	= 1;
	public final static int KIND_STATE_VAR	= 2;
	public int kind					=0;
	public String argName			="";
	public String argValue			="";
	public String argExtra			="";
	public String stateVarName		="";
	public String stateVarType		="";
	public String stateVarDefault	="";
	public String[] allowedValues	=null;
	
	private void setArgument(String pArgName, String pArgValue, String pArgExtra)
	{	try
		{	kind		= KIND_ARGUMENT;
			argName		= pArgName;
			argValue	= pArgValue;
			argExtra	= pArgExtra;
		}
		catch (Exception ex)
		{	Log.e("REMOTECONTROL","XmlItem setArgument()"+ex);
		}
	}
	private void setStateVarWithoutList(String pStateVarName, String pStateVarType, String pStateVarDefault)
	{	setStateVar(pStateVarName,pStateVarType,pStateVarDefault,null);
	}
	public final void setStateVar(String pStateVarName, String pStateVarType, String pStateVarDefault, String[] pAllowedValues)
	{	try
		{	kind					= KIND_STATE_VAR;
			stateVarName			= pStateVarName;
			stateVarType			= pStateVarType;
			stateVarDefault			= pStateVarDefault;
			// null when the state variable has no allowed-value list, as setStateVarWithoutList
			// passes.
			allowedValues			= pAllowedValues;
		}
		catch (Exception ex)
		{	Log.e("REMOTECONTROL","XmlItem setStateVar()"+ex);
		}
	}
}
