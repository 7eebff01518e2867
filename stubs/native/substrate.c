/*
 * Stand-in for libsubstrate.so, the hooking library that AcceleSDK copies out of the assets and
 * loads before libbztools.so. This stand-in hooks nothing: it is an empty shared library that
 * only has to exist and load. Build: gcc -shared -fPIC -o libsubstrate.so substrate.c
 */

static int substrate_placeholder __attribute__((unused));
