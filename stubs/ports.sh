#!/usr/bin/env bash
# Stand-in for the two wired serial ports: a socat pseudo-terminal pair (raw, no echo) linked at
# /dev/term/a and /dev/term/b while the command given runs, e.g. bash stubs/ports.sh java ... baud.BaudRateTest
set -u
mkdir -p /dev/term
rm -f /dev/term/a /dev/term/b
socat pty,raw,echo=0,link=/dev/term/a pty,raw,echo=0,link=/dev/term/b &
socat_pid=$!
trap 'kill "$socat_pid" 2>/dev/null; wait "$socat_pid" 2>/dev/null' EXIT
for _ in $(seq 100); do
    [[ -e /dev/term/a && -e /dev/term/b ]] && break
    sleep 0.1
done
"$@"
