// Stand-in for the Bukkit API class: MCalc calls none of its members.
package org.bukkit.command;

public class Command {
}
