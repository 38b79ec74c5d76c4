/*
 * Lombok data bean pairing a revision number with its client types.
 */
package net.runelite.launcher.beans;

import lombok.Data;

@Data
public class ClientManifest
{
	private long revision;
	private ClientType[] clients;
}
