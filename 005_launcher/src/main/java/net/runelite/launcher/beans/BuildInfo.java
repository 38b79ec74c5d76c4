/*
 * Holds one build record as a mutable bean, with Lombok's @Data generating accessors, equals,
 * hashCode and toString.
 */
package net.runelite.launcher.beans;

import lombok.Data;

@Data
public class BuildInfo
{
	private String id;
	private String parentId;
	private String user;
	private long buildTime;
	private long runtime;
	private String buildTimeFriendly;
	private String patch;
	private String outcome;
	private String sig;
	private String launcherVersion;
}
