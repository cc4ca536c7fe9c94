// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = problem -> {};

    void report(String problem);
}
