#!/bin/bash
# Runs Maven with the given arguments inside a network namespace that has an interface named wlan0
# (one end of a veth pair), where the app's multicast receivers and the buoy stand-in (stubs/buoy)
# meet as on the buoy's Wi-Fi. Needs root. The namespace reaches no registry, so everything is
# resolved and built first, outside it; the namespace is removed afterwards.
#   tools/buoy-net.sh test                      all tests
#   tools/buoy-net.sh test -Dtest=StartApp      the app's start (see README)
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:resolve
# surefire's plugin, and the JUnit 4 provider that it resolves only when it runs a test
mvn -B -q surefire:test -DskipTests dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.5.2

ns=fsep-buoy-$$
ip netns add "$ns"
trap 'ip netns del "$ns"' EXIT
ip -n "$ns" link set lo up
ip -n "$ns" link add wlan0 type veth peer name buoy0
ip -n "$ns" addr add 10.77.0.2/24 dev wlan0
ip -n "$ns" link set buoy0 up
ip -n "$ns" link set wlan0 up
ip -n "$ns" route add 224.0.0.0/4 dev wlan0
ip netns exec "$ns" mvn -B -o "$@"
