#!/usr/bin/env bash
# Stand-in runner: starts stubs/StandIn.java (the stand-in for the Alipay, WeChat Pay and WeChat
# official-account servers) from the project root, waits until it answers on 127.0.0.1:443, runs
# CMD, stops the stand-in by its PID (also on interrupt) and exits with CMD's status.
# Usage: stubs/stand-in.sh CMD...
cd "$(dirname "$0")/.." || exit 1
java stubs/StandIn.java &
pid=$!
trap 'kill $pid 2>/dev/null' EXIT
trap 'exit 130' INT TERM
for _ in $(seq 60); do
    (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
    kill -0 $pid 2>/dev/null || { echo "stand-in did not start" >&2; exit 1; }
    sleep 1
done
"$@"
