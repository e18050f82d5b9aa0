package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

/*
 * Stand-in for a Bukkit server: the start. Usage: java -jar bukkit-standin.jar <plugin.jar>
 * [player ...]. Makes a world, lets the named players join, loads and enables the plug-in (data in
 * plugins/<name>/ under the working directory), ticks 20 times a second and runs each console
 * line as a command; "stop" or the end of input disables the plug-in and exits.
 */
public final class ServerMain {

    private ServerMain() {}

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Usage: java -jar bukkit-standin.jar <plugin.jar> [player ...]");
            System.exit(2);
        }
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        Server server = new Server();
        World world = server.createWorld("world");
        for (int i = 1; i < args.length; i++) server.addPlayer(args[i], world);
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
                ServerMain.class.getClassLoader());
        JavaPlugin plugin = server.loadPlugin(loader, new File("plugins"));
        server.enablePlugin(plugin);

        // Console lines are read on their own thread and run between ticks on this one.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line.trim());
            } catch (Exception ignored) {
                // end of input stops the server below
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        long next = System.currentTimeMillis();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line.isEmpty()) continue;
                if (line.equals("stop")) {
                    server.disablePlugin(plugin);
                    System.exit(0);
                }
                server.dispatchCommand(server.getConsoleSender(), line);
            }
            server.tick();
            next += 50;
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
    }
}
