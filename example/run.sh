#!/bin/sh
# Starts the app as Android would (under Robolectric) against the servers' stand-in and calls the
# React Native module's methods given as arguments, in order, as the app's JavaScript would:
#   sh example/run.sh presentSupport "login alice@example.com" "describeCurrentCustomer alice@example.com +15550100"
# After each call it prints what happened and the path of a PNG of the screen (target/example/).
set -eu
cd "$(dirname "$0")/.."
mkdir -p target/example
printf '%s\n' "$@" > target/example/calls.txt
exec mvn -B -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
