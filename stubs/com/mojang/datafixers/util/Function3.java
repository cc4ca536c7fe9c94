// Stand-in for DataFixerUpper (the game's codec library): only the members this mod and the game stand-in call.
package com.mojang.datafixers.util;

@FunctionalInterface
public interface Function3<T1, T2, T3, R> {
    R apply(T1 t1, T2 t2, T3 t3);
}
