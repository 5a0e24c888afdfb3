[playlist]
NumberOfEntries=2
File1={base}radio/1
Title1=Harbour Radio
Length1=-1
File2={base}radio/1?backup
Title2=Harbour Radio (backup)
Length2=-1
Version=2
