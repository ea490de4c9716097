/*
 * Parses module data; getPrefDataName picks which JSON field Module.populate reads.
 */
package com.brilavex.teleport.sdk.presentation;

public interface ModuleDataParser {
	public String getPrefDataName();
	public ModuleData parse(int moduleId, String data);
}
