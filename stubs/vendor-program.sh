#!/bin/sh
# Stand-in for the register vendor's program that the file-handing drivers run after each job
# (ecrExeFile, with ecrSystemPrefix=/bin/sh). It runs in ecrDirectory, takes the newest job file
# there, "prints" it by appending it to tiparit.txt under its own receipt counter, and answers in
# LOGFILE ("OK ...", what expectedReply=OK looks for) or, for an empty or missing job, in ERRFILE.
# Usage: /bin/sh vendor-program.sh [LOGFILE [ERRFILE]]   (defaults raspuns.txt, eroare.txt)
log=${1:-raspuns.txt}
err=${2:-eroare.txt}
rm -f "$log" "$err"
job=$(ls -t | grep -v -x -e bf.log -e tiparit.txt -e contor.txt -e "$log" -e "$err" | head -n 1)
if [ ! -f "$job" ] || [ ! -s "$job" ]; then
	echo "EROARE: fisierul de tiparit lipseste sau este gol: $job" > "$err"
	exit 1
fi
nr=$(( $(cat contor.txt 2>/dev/null || echo 0) + 1 ))
echo "$nr" > contor.txt
{ echo "== bon $nr: $job"; cat "$job"; echo; } >> tiparit.txt
echo "OK bon $nr: $job, $(wc -l < "$job" | tr -d ' ') linii, $(wc -c < "$job" | tr -d ' ') octeti" > "$log"
