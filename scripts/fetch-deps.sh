#!/usr/bin/env bash
# Copies the libraries of deps.txt (group:artifact:version:type:scope, each without its own
# dependencies) into BUILD/aar/SCOPE (AARs) and BUILD/jars/SCOPE (jars) through a throwaway pom.
# Usage: fetch-deps.sh DEPS BUILD OFFLINE(true|false) LOCAL-REPO MAVEN-HOME
set -eu
deps=$1 out=$2 offline=$3 repo=$4 mvn=$5/bin/mvn
stamp=$out/deps/stamp
# Up to date when the copies are newer than the list.
[ "$stamp" -nt "$deps" ] && exit 0
rm -rf "$out/deps" "$out/aar/main" "$out/aar/test" "$out/jars"
mkdir -p "$out/deps" "$out"/aar/{main,test} "$out"/jars/{main,test}
awk -F: 'BEGIN { print "<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>deps</artifactId><version>1</version><dependencies>" }
    { sub(/#.*/, ""); gsub(/[ \t\r]/, "") } NF == 5 {
    printf "<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type><scope>%s</scope>", $1, $2, $3, $4, $5
    print "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>" }
    END { print "</dependencies></project>" }' "$deps" >"$out/deps/pom.xml"
o=; [ "$offline" = true ] && o=-o
"$mvn" -B -q $o -Dmaven.repo.local="$repo" -f "$out/deps/pom.xml" \
    org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory="$out/deps/all"
# Sort the copies by type and scope.
sed -e 's/#.*//' -e 's/[ \t\r]//g' "$deps" | while IFS=: read -r g a v t s; do
    [ -n "$s" ] || continue
    [ "$t" = aar ] && d=aar || d=jars
    [ "$s" = compile ] && s=main
    mv "$out/deps/all/$a-$v.$t" "$out/$d/$s/"
done
touch "$stamp"
echo "fetch-deps: copied the libraries of $deps"
