// Stand-in for the Bukkit API interface: only what MCalc calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
