package org.norvevel.pilotgiraff.commands;

/** The type of the value that a variable update carries */
public enum VarType
{
	BOOLEAN, INT, FLOAT
}
