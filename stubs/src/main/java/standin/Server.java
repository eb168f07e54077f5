// Stand-in for a Bukkit server: loads a plug-in by its plugin.yml, enables it
// and hands it console command lines, one a line of standard input.
package standin;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private final Set<String> commands = new HashSet<>();
    private final JavaPlugin plugin;

    public Server(ClassLoader loader) throws Exception {
        String main = null, section = "";
        int depth = 0;
        for (String line : new String(loader.getResourceAsStream("plugin.yml").readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
            int indent = line.length() - line.stripLeading().length();
            if (line.isBlank())
                continue;
            if (indent == 0)
                section = line.split(":")[0];
            if (line.startsWith("main:"))
                main = line.substring(5).trim();
            else if (section.equals("commands") && indent > 0 && (depth == 0 || indent == depth)) {
                depth = indent;
                commands.add(line.trim().split(":")[0]);
            }
        }
        plugin = (JavaPlugin) loader.loadClass(main).getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }

    public void dispatch(CommandSender sender, String line) {
        String[] words = (line.startsWith("/") ? line.substring(1) : line).split(" ");
        // Labels must match exactly here, whereas Bukkit looks commands up case-insensitively and
        // also by their aliases.
        if (!commands.contains(words[0])) {
            sender.sendMessage("Unknown command: " + words[0]);
            return;
        }
        try {
            // The boolean from onCommand is dropped here, whereas Bukkit sends the command's usage
            // message when it returns false.
            plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command: " + e);
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}));
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine())
            server.dispatch(System.out::println, in.nextLine());
    }
}
