// Stand-in for Minecraft's Packet (class_2596): a message sent from the server to one player's client.
package net.minecraft;

public interface class_2596 {
    /** One line as the player would see it, for the console. */
    String describe();
}
